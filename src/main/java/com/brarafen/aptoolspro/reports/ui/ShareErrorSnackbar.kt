/*
 * Suspend function object that shows a share-failure snackbar with the exception's message, or a
 * fixed fallback when the message is null.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

private class ShareErrorSnackbar(
    private val snackbar: SnackbarHostState,
    private val e: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        snackbar.showSnackbar("Error al compartir: ${e.message ?: "desconocido"}")
    }
}
