package com.welvizo.lollipopmr.acommon.utils

import java.io.File
import java.io.IOException

/**
 * Copies this file's bytes into target, replacing what target held.
 */
@Throws(IOException::class)
fun File.copyTo(target: File) {
    inputStream().use { input ->
        target.outputStream().use { output -> input.copyTo(output) }
    }
}
