/*
 * Carries a single lollipopNum string, which defaults to empty; unlike most neighbouring entities
 * it is not Serializable.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class BindPhonData(
    val lollipopNum: String = ""
    )
