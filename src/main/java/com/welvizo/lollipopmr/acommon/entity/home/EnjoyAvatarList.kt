/*
 * Serializable holder of liked avatars and their count, both nullable with empty defaults.
 */
package com.welvizo.lollipopmr.acommon.entity.home

import java.io.Serializable

data class EnjoyAvatarList(
        val enjoyAvatarList: List<HomeLikeAvatarList>? = emptyList(),
        val enjoyAvatarCount: Int? = 0,
) : Serializable
