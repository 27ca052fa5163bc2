package com.brarafen.aptoolspro.reports.ui

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

private class FechaChanged(
    private val vm: ReportViewModel
) : (String) -> Unit {
    /**
     * Stores the raw text as typed, and nothing is parsed or validated here.
     */
    override fun invoke(p1: String) {
        vm.form.fecha = p1
    }
}
