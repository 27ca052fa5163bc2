/*
 * Supplies two top bar buttons for the parts request screen. One renders the form into a PDF and
 * keeps its Uri in lastPdfUri. The other opens an email draft with a PDF attached, and it only
 * checks that stored Uri for null, so generating a PDF is a required first step. Both buttons run
 * in the caller's coroutine scope and report through the snackbar host.
 */
package com.brarafen.aptoolspro.reports.parts.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState
import com.brarafen.aptoolspro.reports.parts.pdf.PdfGeneratorPartsRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun RowScope.TopBarActions(
    context: Context,
    ui: State<PartsRequestFormState>,
    profile: State<WorkshopProfile>,
    lastPdfUri: MutableState<Uri?>,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
) {
    IconButton(
        onClick = {
            scope.launch {
                runCatching {
                    // The Uri is stored before the snackbar, because showSnackbar suspends until
                    // the message is dismissed and the email gate should open at once; a failed
                    // render keeps the previous Uri.
                    lastPdfUri.value = PdfGeneratorPartsRequest.generate(context, profile.value, ui.value)
                    snackbarHostState.showSnackbar("PDF generado")
                }.onFailure {
                    snackbarHostState.showSnackbar("Error generando PDF")
                }
            }
        },
    ) {
        // Content descriptions give screen readers a name for each icon-only button.
        Icon(Icons.Default.PictureAsPdf, contentDescription = "PDF")
    }

    IconButton(
        onClick = {
            val uri = lastPdfUri.value
            if (uri == null) {
                scope.launch { snackbarHostState.showSnackbar("Genera el PDF primero") }
            } else {
                scope.launch {
                    // The form is read once, so the PDF and the email draft describe the same
                    // snapshot even if fields change while rendering.
                    val state = ui.value
                    // The PDF is rendered again from the current form, so the attached file
                    // matches later edits, not the stored lastPdfUri, which this path never
                    // updates. A failed render shows the same snackbar as a failed draft.
                    runCatching {
                        val rendered = PdfGeneratorPartsRequest.generate(context, profile.value, state)
                        PartsEmailShare.openEmailDraft(context, state, rendered)
                    }.onFailure {
                        snackbarHostState.showSnackbar("No se pudo abrir email")
                    }
                }
            }
        },
    ) {
        Icon(Icons.Default.Email, contentDescription = "Email")
    }
}
