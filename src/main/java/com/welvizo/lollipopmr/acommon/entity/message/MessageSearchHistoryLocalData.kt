/*
 * Serializable wrapper holding a list of message search-key strings.
 */
package com.welvizo.lollipopmr.acommon.entity.message

import java.io.Serializable

data class MessageSearchHistoryLocalData(val localSearchKeyData:List<String>):Serializable {
}
