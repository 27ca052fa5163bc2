package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class SectionCardContent(
    private val vm: ReportViewModel,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // Both columns get the same vm, so the two halves edit one form.
        TwoColFields(
            first = {
                ReportFormFields(vm)
            },
            second = {
                SecondColumnFields(vm).invoke(this)
            },
        )
    }
}
