/*
 * Root composable that gates the app behind a splash, a connectivity check and a server version
 * check. When the three-second splash ends, an effect checks the network and fetches the server
 * version. The remembered `online`, `versionInfo` and `fetchError` states are written by that
 * effect and by the retry callbacks, and they decide which screen the `when` shows: offline or
 * error screens with retry and exit, a loading screen, an update screen, or the navigation graph.
 */
package com.brarafen.aptoolspro.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brarafen.aptoolspro.network.RetrofitInstance
import com.brarafen.aptoolspro.network.VersionResponse
import com.brarafen.aptoolspro.utils.isOnline
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun APToolsPROApp() {
    // ---------- Splash inicial ----------
    var showSplash by remember { mutableStateOf(true) }
    // Keyed on Unit, so the delay runs once while this composable stays in composition;
    // recompositions don't restart it because showSplash is remembered.
    LaunchedEffect(Unit) {
        delay(3_000)            // 3 s
        showSplash = false
    }

    val context: Context = LocalContext.current
    // ---------- versionName con fallback ----------
    val currentVersion =
        try {
            // Read on every recomposition; a null versionName or any thrown error gives "0.0", so
            // a server version such as "1.0" then counts as newer.
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: "0.0"
        } catch (_: Throwable) { "0.0" }

    // ---------- Estado de red y reintento ----------
    var online         by remember { mutableStateOf(true) }
    var versionInfo    by remember { mutableStateOf<VersionResponse?>(null) }
    var fetchError     by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    /* ---------- comprobación de red tras el splash ---------- */
    LaunchedEffect(showSplash) {
        // The effect first runs while the splash is showing and does nothing here, then runs again
        // when showSplash turns false.
        if (!showSplash) {
            online = context.isOnline()
            if (online) {
                scope.launch {
                    try {
                        versionInfo = RetrofitInstance.api.getVersion()
                    } catch (_: Exception) {
                        // Any exception from the request lands here and sends the `when` to the
                        // retry screen.
                        fetchError = true
                    }
                }
            }
        }
    }

    // ---------- Decidir qué pantalla mostrar ----------
    when {
        // Branch order matters: no connection wins over a fetch error, which wins over loading,
        // and the later `!!` on versionInfo relies on the null case being matched first.
        showSplash -> SplashScreen()

        // ---------- Sin conexión ----------
        !online -> OfflineScreen(
            onRetry = {
                online = context.isOnline()
                if (online) {
                    // Clearing a stale error lets a successful retry reach the loading and version
                    // branches.
                    fetchError = false
                    scope.launch { try { versionInfo = RetrofitInstance.api.getVersion() } catch (_: Exception) { fetchError = true } }
                }
            },
            onExit  = { (context as? Activity)?.finish() }
        )

        // ---------- Error al obtener la versión ----------
        fetchError -> OfflineScreen(
            onRetry = {
                fetchError = false
                scope.launch { try { versionInfo = RetrofitInstance.api.getVersion() } catch (_: Exception) { fetchError = true } }
            },
            onExit  = { (context as? Activity)?.finish() }
        )

        // ---------- Cargando versión ----------
        versionInfo == null -> LoadingScreen()

        // ---------- Hay actualización ----------
        isNewerVersion(versionInfo!!.version, currentVersion) -> UpdateScreen(
            info   = versionInfo!!,
            onExit = { (context as? Activity)?.finish() }
        )

        // ---------- Todo en orden ----------
        else -> AppNavGraph()
    }
}

// Compares dotted versions number by number, so "1.10" is newer than "1.9"; a missing or
// non-numeric part counts as 0.
private fun isNewerVersion(server: String, current: String): Boolean {
    val a = server.split(".").map { it.toIntOrNull() ?: 0 }
    val b = current.split(".").map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        // Missing parts count as 0, so "2.0" against "2.0.1" gives 0, then 0, then 0 - 1 = -1, and
        // the result is false.
        val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
        if (diff != 0) return diff > 0
    }
    // Equal versions, such as "1.0" and "1", are not newer, so no update screen is shown.
    return false
}

@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) { Text("Verificando actualización…") }
}
