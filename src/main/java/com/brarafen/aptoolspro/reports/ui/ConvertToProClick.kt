/*
 * Click handler that adds the advanced points to the view model's checklist and then shows a
 * confirmation snackbar.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.material3.SnackbarHostState

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConvertToProClick(
    private val vm: ReportViewModel,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        vm.addAdvancedPoints()
        // The snackbar is shown in a coroutine because showSnackbar suspends and invoke is not a
        // suspend function.
        scope.launch {
           snackbar.showSnackbar("Checklist convertido a Pro. Se agregaron puntos avanzados.")
        }
    }
}
