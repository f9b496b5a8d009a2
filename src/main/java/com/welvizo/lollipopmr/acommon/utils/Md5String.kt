package com.welvizo.lollipopmr.acommon.utils

/**
 * Signs share-link parameters: the MD5 of "k1=v1&k2=v2..." with the keys sorted.
 */
class Md5String {
    fun getSignToken(params: HashMap<String, String>): String {
        return getMD5Str(params.keys.sorted().joinToString("&") { "$it=${params[it]}" })
    }
}
