package cc.pribetia.spritz.utils

import android.media.MediaScannerConnection
import android.os.Environment
import cc.pribetia.spritz.SpritzApplication
import java.io.File

object FileDownloader {
    /**
     * Saves bytes under fileName in the app's Downloads folder, replacing a file of that name, and
     * announces it to the media scanner with its mime type.
     */
    fun downloadFile(bytes: ByteArray, fileName: String, mimeType: String): File {
        val context = SpritzApplication.appContext
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val file = File(dir, fileName)
        file.writeBytes(bytes)
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mimeType), null)
        return file
    }
}
