/*
 * Callback that forgets the last removed item by setting the shared state to null.
 */
package com.brarafen.aptoolspro.reports.ui

import androidx.compose.runtime.MutableState

internal class ClearLastRemovedAction(
    private val lastRemoved: MutableState<RemovedItem?>,
) : Function0<Unit> {
    override fun invoke() {
        lastRemoved.value = null
    }
}
