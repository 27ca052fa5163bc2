package com.brarafen.aptoolspro.reports.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

internal class SectionCardContent(
    private val vm: ReportViewModel,
    private val dirty: Int,
) {
    @Composable
    operator fun invoke(column: ColumnScope) {
        // Both columns get the same vm and dirty, so the two halves edit one form.
        TwoColFields(
            first = {
                ReportFormFields(vm)
            },
            second = {
                SecondColumnFields(vm, dirty).invoke(this)
            },
        )
    }
}
