package com.welvizo.lollipopmr.acommon.utils

import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Writes the whole stream into file, replacing what it held, and closes the stream.
 */
@Throws(IOException::class)
fun writeFile(inputStream: InputStream, file: File) {
    file.parentFile?.mkdirs()
    inputStream.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    }
}
