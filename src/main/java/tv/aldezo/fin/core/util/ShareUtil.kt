/*
 * Writes PNG or text files into a "shared" folder under the app cache and passes them to other
 * apps through a system chooser. Files are exposed as FileProvider content URIs whose authority is
 * the package name plus ".fileprovider", so shareFile works only for files under a path that
 * provider exposes. shareText sends the string itself and writes no file.
 */
package tv.aldezo.fin.core.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File

object ShareUtil {

    private fun sharedDir(context: Context): File {
        val dir = File(context.cacheDir, "shared")
        // The mkdirs result is ignored, so an existing folder is fine.
        dir.mkdirs()
        return dir
    }

    private fun authority(context: Context): String = context.packageName + ".fileprovider"

    /** Write a PNG bitmap into cache/shared and return the File. */
    fun writePng(context: Context, bitmap: Bitmap, name: String): File {
        // Reusing a name overwrites the earlier file in the folder.
        val out = File(sharedDir(context), name)
        // PNG is lossless, so the quality value of 100 has no effect.
        out.outputStream().use { os ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
        }
        return out
    }

    /** Write a text file into cache/shared and return the File. */
    fun writeText(context: Context, text: String, name: String): File {
        val out = File(sharedDir(context), name)
        out.writeText(text)
        return out
    }

    /** Share a file through FileProvider (content://). */
    fun shareFile(context: Context, file: File, mime: String, title: String) {
        val uri = FileProvider.getUriForFile(context, authority(context), file)
        val send = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content URI without its own storage
            // permission.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(send, title))
    }

    /** Share plain text (no files). */
    fun shareText(context: Context, text: String, title: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        context.startActivity(Intent.createChooser(send, title))
    }
}
