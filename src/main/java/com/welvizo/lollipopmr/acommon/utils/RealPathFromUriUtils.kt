package com.welvizo.lollipopmr.acommon.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore

object RealPathFromUriUtils {
    /**
     * The file path behind uri: a plain path or a file:// uri as it is, a content:// uri of the
     * media store (also one handed out by the documents picker) looked up there. Empty when no
     * file is found.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String {
        val scheme = uri.scheme
        if (scheme == null || scheme == "file") {
            return uri.path ?: ""
        }
        if (scheme != "content") {
            return ""
        }
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") {
            // A document id such as "image:42": the type and the media store id.
            val parts = DocumentsContract.getDocumentId(uri).split(":")
            val contentUri = when (parts[0]) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> return ""
            }
            val id = parts.getOrNull(1)?.toLongOrNull() ?: return ""
            return queryDataColumn(context, ContentUris.withAppendedId(contentUri, id))
        }
        return queryDataColumn(context, uri)
    }

    private fun queryDataColumn(context: Context, uri: Uri): String {
        val column = MediaStore.MediaColumns.DATA
        return try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow(column)) else null
            } ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
