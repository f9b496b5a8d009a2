/*
 * Serializable registration result; isUserInformation and userData stay mutable after
 * construction.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class RegisterData(
    val is_new: Int,
    var isUserInformation: Int,
    val token: String,
    var userData: UserData
): Serializable
