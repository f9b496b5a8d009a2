/*
 * Single-method callback that hands an IntersetData value to its implementer.
 */
package com.welvizo.lollipopmr.acommon.interfaces

import com.welvizo.lollipopmr.acommon.entity.register.IntersetData

interface IIntersetDialogListener {
    fun setOnBackData(intersetData: IntersetData)
}
