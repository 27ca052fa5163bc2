/*
 * Text-change callback that copies each new value into vm.form.cliente without trimming or checks.
 */
package com.brarafen.aptoolspro.reports.ui

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

private class ClienteChanged(
    private val vm: ReportViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        vm.form.cliente = value
    }
}
