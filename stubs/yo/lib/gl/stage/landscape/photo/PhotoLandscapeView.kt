// Stand-in for the maker's photo landscape renderer.
package yo.lib.gl.stage.landscape.photo

import core.lib.file.FileDownloadTask
import java.io.File
import java.nio.file.Files

object PhotoLandscapeView {
    fun createFileDownloadTask(url: String, fileName: String) =
        FileDownloadTask(url, File(Files.createTempDirectory("photo").toFile(), fileName))
}
