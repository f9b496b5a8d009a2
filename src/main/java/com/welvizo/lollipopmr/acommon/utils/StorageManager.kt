/*
 * Holds the app's external files directory and the internal files and cache directories, read once
 * from App.app, and builds the recorder, photo and APK folder paths under the external one.
 * getFileDirSize adds up all three trees with getDirSize, and delFileDir empties them. Both work
 * on the parent of the external directory, so they cover more than the files folder itself. One
 * shared instance is reached through the companion object.
 */
package com.welvizo.lollipopmr.acommon.utils

import com.welvizo.lollipopmr.App
import java.io.File

class StorageManager {

    /**
     * 工作目录
     */
    val workDir = App.app.getExternalFilesDir(null).toString()


    /**
     * Android文件存储目录
     * */
    private val innerFile: String = App.app.filesDir.toString()


    /**
     * Android缓存目录
     * */
    private val innerCache: String = App.app.cacheDir.toString()

    /**
     * 获取录音指令临时文件存放目录
     * */
    val audioRecorderDir: String
        get() = "$workDir/recorder/"

    /**
     * 获取拍照图片临时文件存放目录
     * */
    val cameraDir: String
        get() = "$workDir/photo/"

    /**
     * 获取本地中apk文件存放路径
     * */
    val downloadApkDir: String
        get() = "$workDir/apk/"

    /**
     * 获取内存中文件存放大小
     * */
    fun getFileDirSize(): Long {
        // Throws if the external directory has no parent.
        return getDirSize(File(workDir).parentFile!!) + getDirSize(File(innerFile)) + getDirSize(File(innerCache))
    }

    /**
     * 删除内部存储文件
     * */
    fun delFileDir() {
        File(workDir).parentFile?.listFiles()?.forEach {
            it.deleteRecursively()
        }
        File(innerFile).listFiles()?.forEach {
            it.deleteRecursively()
        }
        File(innerCache).listFiles()?.forEach {
            it.deleteRecursively()
        }
    }

    companion object {
        @JvmField val instance: StorageManager = StorageManager()
        fun getInstance() = instance
    }


}
