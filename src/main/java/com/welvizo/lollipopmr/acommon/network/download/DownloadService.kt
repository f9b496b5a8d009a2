package com.welvizo.lollipopmr.acommon.network.download

import io.reactivex.h
import okhttp3.ResponseBody
import retrofit2.q.e
import retrofit2.q.t
import retrofit2.q.u

interface DownloadService {

    /**
     * Returns the raw ResponseBody. DownloadAPI maps it to a byte stream and writes it to a file.
     */
    @e
    @t
    fun download(@u url: String): h<ResponseBody>

}
