/*
 * Three nullable share text fields; the empty-string defaults apply only when an argument is
 * omitted, so explicit nulls remain possible.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

data class HomeShareConf(
    val indexShareTitle: String? = "",
    val indexShareContent: String? = "",
    val indexShareAddress: String? = ""
) : Serializable
