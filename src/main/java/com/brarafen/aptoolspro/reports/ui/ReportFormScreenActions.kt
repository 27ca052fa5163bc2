/*
 * Builds the two top-bar icon buttons of the report form. The first renders the inspection PDF
 * from the view model's form and the workshop profile. The second sends that PDF through a share
 * chooser. Both write the resulting Uri into the shared lastPdfUri state, so sharing reuses the
 * file made by the first button instead of building a new one. Any exception in either action is
 * caught and shown as a snackbar launched on the given coroutine scope.
 */
package com.brarafen.aptoolspro.reports.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.pdf.PdfGenerator
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Acciones de la barra superior de ReportFormScreen: generar y compartir el PDF.
 */
internal class ReportFormScreenActions(
    private val ctx: Context,
    private val vm: ReportViewModel,
    private val scope: CoroutineScope,
    private val profile: State<WorkshopProfile>,
    private val lastPdfUri: MutableState<Uri?>,
    private val snackbar: SnackbarHostState
) {
    @Composable
    fun RowScope.ActionIcons() {
        IconButton(onClick = {
            try {
                // The profile is read through profile.value at click time, so the PDF uses the
                // profile current at that moment.
                val uri = PdfGenerator.generateInspectionPdf(ctx, vm.form, profile.value)
                lastPdfUri.value = uri
                // showSnackbar is a suspend function, so it is launched on scope rather than
                // called from the non-suspending click lambda.
                scope.launch { snackbar.showSnackbar("PDF generado") }
            } catch (e: Exception) {
                scope.launch { snackbar.showSnackbar("Error al generar PDF: ${e.message ?: "desconocido"}") }
            }
        }) { Icon(Icons.Default.PictureAsPdf, contentDescription = "Generar PDF") }

        IconButton(onClick = {
            try {
                // Reutiliza el ultimo PDF generado; solo lo genera si aun no existe
                var uri = lastPdfUri.value
                // Once a Uri is stored it is reused as is, so form edits made afterwards reach the
                // shared file only after the generate button is pressed again.
                if (uri == null) {
                    uri = PdfGenerator.generateInspectionPdf(ctx, vm.form, profile.value)
                    lastPdfUri.value = uri
                }
                val i = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // This lets the app picked in the chooser read the content Uri; without it
                    // that app cannot open the PDF.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                ctx.startActivity(Intent.createChooser(i, "Compartir informe"))
            } catch (e: Exception) {
                scope.launch { snackbar.showSnackbar("Error al compartir: ${e.message ?: "desconocido"}") }
            }
        }) { Icon(Icons.Default.Share, contentDescription = "Compartir") }
    }
}
