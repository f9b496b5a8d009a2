/*
 * Carries the user agreement as a single non-null text field.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class UserAgreementData(
    val userAgreement: String
)
