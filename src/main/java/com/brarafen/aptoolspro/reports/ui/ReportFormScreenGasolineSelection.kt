/*
 * Click handler, usable as a plain () -> Unit, that selects the gasoline engine with the view
 * model's current pack, marks an engine as chosen and clears the remembered last-removed item.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState

import com.brarafen.aptoolspro.reports.vm.EngineType
import com.brarafen.aptoolspro.reports.vm.ReportViewModel

/**
 * Seleccion de motor "Gasolina".
 */
internal class ReportFormScreenGasolineSelection<T>(
    private val vm: ReportViewModel,
    private val engineChosen: MutableState<Boolean>,
    private val lastRemoved: MutableState<T?>
) : () -> Unit {
    override fun invoke() {
        vm.applySelection(EngineType.GASOLINA, vm.pack)
        engineChosen.value = true
        lastRemoved.value = null
    }
}
