/*
 * Wraps one avatar string; Serializable lets Java serialization accept it.
 */
package com.welvizo.lollipopmr.acommon.entity.home

import java.io.Serializable

data class HomeLikeAvatarList(val avatar: String) : Serializable
