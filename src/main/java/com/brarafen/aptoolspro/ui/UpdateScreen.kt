/*
 * Shows the details of a newer app version taken from a VersionResponse and lets the user start
 * downloading its APK or leave. The download button builds a DownloadManager request on click. The
 * request saves the file into the public Downloads folder and keeps its notification after
 * completion. enqueue returns at once, and the screen neither tracks progress nor installs the
 * file.
 */
package com.brarafen.aptoolspro.ui

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.network.VersionResponse

@Composable
fun UpdateScreen(info: VersionResponse, onExit: () -> Unit) {
    // Read during composition and captured by the click lambda, which needs it to reach the system
    // download service.
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("\ud83d\udce2 \u00a1Nueva versi\u00f3n disponible!")
            Spacer(modifier = Modifier.height(8.dp))
            Text("Versi\u00f3n: ${info.version}")
            Spacer(modifier = Modifier.height(4.dp))
            Text(info.description)
            Spacer(modifier = Modifier.height(16.dp))
            Row {
                // The file name replaces slashes and backslashes in the version, so version
                // 2.1/beta yields APToolsPRO-2.1_beta.apk rather than a nested path; each click
                // enqueues a new download.
                Button(onClick = {
                    val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val request = DownloadManager.Request(Uri.parse(info.apkUrl))
                        .setTitle("AP Tools PRO ${info.version}")
                        .setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            "APToolsPRO-${info.version.replace('/', '_').replace('\\', '_')}.apk"
                        )
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    dm.enqueue(request)
                }) {
                    Text("Descargar actualizaci\u00f3n")
                }
                Spacer(modifier = Modifier.width(8.dp))
                // Exiting does not cancel an enqueued download, because DownloadManager runs it as
                // a system service outside this screen.
                Button(onClick = onExit) {
                    Text("Salir")
                }
            }
        }
    }
}

private val updateButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\u2B07\uFE0F Actualizar"
    )
}

private val exitButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "\u274C Salir"
    )
}
