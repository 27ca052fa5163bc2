/*
 * Click handler that builds an inspection PDF from the view model's form and the current workshop
 * profile. It stores the returned Uri in shared state and reports success or failure in a
 * snackbar.
 */
package com.brarafen.aptoolspro.reports.ui

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.pdf.PdfGenerator
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GeneratePdfClick(
    private val ctx: Context,
    private val vm: ReportViewModel,
    private val scope: CoroutineScope,
    private val profile: State<WorkshopProfile>,
    private val lastPdfUri: MutableState<Uri?>,
    private val snackbar: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        try {
            // Generation runs synchronously on the calling thread, because invoke is not a suspend
            // function.
            val uri = PdfGenerator.generateInspectionPdf(context = ctx, form = vm.form, profile = profile.value)
            // The Uri is only replaced on success, so a failed attempt keeps the previous PDF's
            // Uri.
            lastPdfUri.value = uri
            scope.launch {
                snackbar.showSnackbar("PDF guardado en Descargas/APToolsPRO.")
            }
        } catch (e: Exception) {
            scope.launch {
                // When e.message is null, the fixed fallback word is shown instead.
                snackbar.showSnackbar("Error al generar PDF: ${e.message ?: "desconocido"}")
            }
        }
    }
}
