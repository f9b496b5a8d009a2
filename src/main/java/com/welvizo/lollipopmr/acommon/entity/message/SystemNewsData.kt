/*
 * Carries one string, mess, which has no default, so every construction must pass it.
 */
package com.welvizo.lollipopmr.acommon.entity.message

data class SystemNewsData(
    val mess: String
)
