/*
 * Wraps a ResponseBody so that each read of its source reports the cumulative progress to an
 * optional listener, while length and content type pass straight through to the wrapped body.
 */
package com.welvizo.lollipopmr.acommon.network.download

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class DownloadProgressResponseBody(
        private val responseBody: ResponseBody,
        private val progressListener: DownloadProgressListener?
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun source(): BufferedSource {
        // The counting source is built once and cached, so repeated source() calls share one
        // stream and the running total never resets.
        if (bufferedSource == null) {
            val source = source(responseBody.source())
            this.bufferedSource = Okio.buffer(source)
        }
        return bufferedSource!!
    }

    private fun source(delegate: Source): Source {
        return object : ForwardingSource(delegate) {
            internal var totalBytesRead: Long = 0

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // contentLength is -1 when the server gives no length, so the listener must handle
                // an unknown total.
                progressListener?.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
