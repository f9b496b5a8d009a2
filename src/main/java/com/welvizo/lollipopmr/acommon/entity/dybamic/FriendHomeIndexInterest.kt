/*
 * Serializable id and name pair for one interest; both are nullable and default to zero and empty.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class FriendHomeIndexInterest(
    val id: Int? = 0,
    val name: String? = ""
) : Serializable
