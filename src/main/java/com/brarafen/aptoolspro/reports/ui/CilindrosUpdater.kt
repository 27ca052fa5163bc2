/*
 * Writes whatever string it receives into vm.form.cilindros, unchecked, so an instance can serve
 * as a (String) -> Unit text callback.
 */
package com.brarafen.aptoolspro.reports.ui

import com.brarafen.aptoolspro.reports.vm.ReportViewModel

class CilindrosUpdater(private val vm: ReportViewModel) : Function1<String, Unit> {
    override fun invoke(value: String) {
        vm.form.cilindros = value
    }
}
