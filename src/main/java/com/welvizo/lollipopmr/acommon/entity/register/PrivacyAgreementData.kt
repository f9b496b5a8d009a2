/*
 * Carries one required privacyAgreement string, with no default value.
 */
package com.welvizo.lollipopmr.acommon.entity.register

data class PrivacyAgreementData(
    val privacyAgreement: String
)
