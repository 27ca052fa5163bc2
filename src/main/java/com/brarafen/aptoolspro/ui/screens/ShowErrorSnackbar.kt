/*
 * Shows a pending connection error once as a snackbar, then returns the state to Idle.
 */
package com.brarafen.aptoolspro.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun showErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    connectionStateRef: MutableState<ConnectionState>,
    errorMsgRef: MutableState<String>
) {
    if (connectionStateRef.value == ConnectionState.Error) {
        snackbarHostState.showSnackbar(errorMsgRef.value)
        // This runs only after showSnackbar resumes, so the same error is not shown again.
        connectionStateRef.value = ConnectionState.Idle
    }
}
