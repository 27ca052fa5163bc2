/*
 * Shares the parts request as a PDF through the system chooser, built as a function object so it
 * can be passed directly as a click handler. It reads the profile and form state when invoked,
 * caches the generated URI in shared mutable state, and reports any failure with a snackbar.
 */
package com.brarafen.aptoolspro.reports.parts.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState
import com.brarafen.aptoolspro.reports.parts.pdf.PdfGeneratorPartsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Because it holds State references rather than values, each call sees the latest profile and form
 * data, not what existed at construction.
 */
internal class ShareRequestClick(
    private val context: Context,
    private val lastPdfUri: MutableState<Uri?>,
    private val profile: State<WorkshopProfile>,
    private val ui: State<PartsRequestFormState>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        // PDF generation, intent building and startActivity all run inside runCatching, so an
        // exception from any of them becomes a snackbar instead of a crash.
        runCatching {
            // Reuse the last generated PDF, generating and caching it only when none exists yet
            val uri = lastPdfUri.value ?: PdfGeneratorPartsRequest.generate(context, profile.value, ui.value).also { lastPdfUri.value = it }
            val share = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                // This flag lets the app picked in the chooser read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(share, "Compartir solicitud"))
        }.onFailure { throwable ->
            scope.launch {
                // showSnackbar suspends, so it is launched on the supplied scope rather than
                // called directly.
                snackbarHostState.showSnackbar("No se pudo compartir: ${throwable.message}")
            }
        }
    }
}
