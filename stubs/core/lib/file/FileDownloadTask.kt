// Stand-in for the maker's file download.
package core.lib.file

import android.net.Uri
import android.os.Handler
import android.os.Looper
import core.lib.engine.task.Task
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class FileDownloadTask(private val url: String, private val file: File) : Task() {
    val localUri: Uri get() = Uri.fromFile(file)
    @Volatile private var connection: HttpURLConnection? = null

    override fun doStart() {
        thread {
            val success = try {
                val c = URL(url).openConnection()
                connection = c as? HttpURLConnection
                c.getInputStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                false
            }
            Handler(Looper.getMainLooper()).post { finish(success) }
        }
    }

    override fun cancel() {
        super.cancel()
        connection?.disconnect()
    }
}
