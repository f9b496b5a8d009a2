/*
 * Serializable interest entry pairing a numeric id with its name.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class UserDataInterestItemData(
        var id: Int,
        var name: String
) : Serializable
