/*
 * Shows a PDF bundled in assets. It copies the file into the cache directory, because the viewer
 * takes a File, and renders that copy at full size.
 */
package ir.syvavio.antitheft.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.rajat.pdfviewer.compose.PdfRendererViewCompose
import java.io.File

private fun Context.copyAssetToCache(fileName: String): File {
    val outFile = File(cacheDir, fileName)
    // An existing cache file is reused as is, so a later asset with the same name is not recopied
    // while the old copy remains.
    if (!outFile.exists()) {
        assets.open(fileName).use { input ->
            outFile.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }
    return outFile
}

@Composable
fun PdfViewerFromAssets(
    assetFileName: String,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Keyed on the asset name, so the copy is redone only when a different file is requested.
    val file = remember(assetFileName) {
        context.copyAssetToCache(assetFileName)
    }

    PdfRendererViewCompose(
        file = file,
        modifier = modifier
            .fillMaxSize()
    )
}
