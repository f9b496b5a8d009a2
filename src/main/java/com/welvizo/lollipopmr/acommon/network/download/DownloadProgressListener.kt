/*
 * Receives cumulative bytes read, total length and an end-of-stream flag.
 */
package com.welvizo.lollipopmr.acommon.network.download

interface DownloadProgressListener {

    fun update(bytesRead: Long, contentLength: Long, done: Boolean)

}
