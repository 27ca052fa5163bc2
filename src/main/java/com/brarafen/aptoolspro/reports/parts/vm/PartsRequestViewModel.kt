/*
 * Holds the editable state of a parts request form (header text, vehicle fields, observations and
 * a list of part items) in one StateFlow, and keeps the price totals in step with the item list.
 * Every change copies the current immutable state inside update. Any change to the item list also
 * recalculates totals from that same new list. Removing an item stores it with its position, so
 * restoreLastRemoved can put it back once. Adding an item discards that stored backup.
 */
package com.brarafen.aptoolspro.reports.parts.vm

import androidx.lifecycle.ViewModel
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestItemState
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestTotals
import com.brarafen.aptoolspro.reports.parts.model.Priority
import com.brarafen.aptoolspro.reports.parts.model.RemovedItemRestore
import java.math.BigDecimal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PartsRequestViewModel : ViewModel() {

    /**
     * Only this class writes here; callers observe the read-only uiState below.
     */
    private val _uiState = MutableStateFlow(PartsRequestFormState())
    val uiState: StateFlow<PartsRequestFormState> = _uiState.asStateFlow()

    // -------------------------- Util --------------------------

    private fun parseMoney(raw: String): BigDecimal {
        // A blank field counts as zero, so empty price inputs leave the totals unchanged.
        if (raw.isBlank()) return BigDecimal.ZERO
        // Acepta formatos "120000" | "120,000" | "120 000"
        val cleaned = raw.replace(" ", "").replace(",", "")
        // Text that still fails to parse after cleaning, such as "12a", becomes zero instead of
        // throwing.
        return cleaned.toBigDecimalOrNull() ?: BigDecimal.ZERO
    }

    /**
     * Sums approximate and final prices separately over every item. For example, approx values
     * "100" and "1,000" give 1100, and an unparsable final price adds 0.
     */
    private fun recalcTotals(items: List<PartsRequestItemState>): PartsRequestTotals {
        var approx = BigDecimal.ZERO
        var final = BigDecimal.ZERO
        for (it in items) {
            approx = approx.add(parseMoney(it.approxPrice))
            final = final.add(parseMoney(it.finalPrice))
        }
        return PartsRequestTotals(approx, final)
    }

    /**
     * Items and totals are set in one update, so no emitted state pairs a new list with stale
     * totals.
     */
    private fun setItemsAndTotals(newItems: List<PartsRequestItemState>) {
        _uiState.update { s ->
            s.copy(
                items = newItems,
                totals = recalcTotals(newItems)
            )
        }
    }

    // -------------------------- Encabezado --------------------------

    fun setClientName(value: String) = _uiState.update { it.copy(clientName = value) }
    fun setTechnician(value: String) = _uiState.update { it.copy(technician = value) }
    fun setDate(value: String) = _uiState.update { it.copy(date = value) }

    /**
     * The vehicle is copied with only the one field changed, leaving its other fields as they
     * were.
     */
    fun setVehicleMake(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(make = value)) }
    fun setVehicleModel(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(model = value)) }
    fun setVehicleYear(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(year = value)) }
    fun setVehiclePlate(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(plate = value)) }
    fun setVehicleEngine(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(engine = value)) }
    fun setVehicleCc(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(cc = value)) }
    fun setVehicleCylinders(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(cylinders = value)) }
    fun setVehicleVin(value: String) = _uiState.update { it.copy(vehicle = it.vehicle.copy(vin = value)) }

    fun setObservations(value: String) = _uiState.update { it.copy(observations = value) }

    // -------------------------- Lista de partes --------------------------

    fun addItem(prefillName: String = "") {
        val newItem = PartsRequestItemState(name = prefillName)
        val newList = _uiState.value.items.toMutableList().also { it.add(newItem) }
        setItemsAndTotals(newList)
        // Once a new item is added, the last removed item can no longer be restored.
        clearRemoval()
    }

    fun removeItem(index: Int) {
        val s = _uiState.value
        // An index out of range is silently ignored, with no state change.
        if (index !in s.items.indices) return
        val removed = s.items[index]
        val newList = s.items.toMutableList().also { it.removeAt(index) }
        // Items, totals and the undo backup change in one update, so observers see them together.
        _uiState.update {
            it.copy(
                items = newList,
                totals = recalcTotals(newList),
                removal = RemovedItemRestore(removed, index)
            )
        }
    }

    fun restoreLastRemoved() {
        val s = _uiState.value
        val backup = s.removal ?: return
        val list = s.items.toMutableList()
        // The saved index is clamped to the current list size, so the insert cannot throw. For
        // example, saved index 4 with 2 items left inserts at position 2, the end.
        val insertAt = backup.index.coerceIn(0, list.size)
        list.add(insertAt, backup.item)
        _uiState.update {
            it.copy(
                items = list,
                totals = recalcTotals(list),
                removal = null
            )
        }
    }

    /**
     * Drops the undo backup without touching the items.
     */
    fun clearRemoval() = _uiState.update { it.copy(removal = null) }

    /**
     * Replaces the whole item at the index and recalculates totals; an invalid index does nothing.
     */
    fun setItem(index: Int, updated: PartsRequestItemState) {
        val s = _uiState.value
        if (index !in s.items.indices) return
        val list = s.items.toMutableList()
        list[index] = updated
        setItemsAndTotals(list)
    }

    fun setItemName(index: Int, v: String) = mutateItem(index) { it.copy(name = v) }
    fun setItemQuantity(index: Int, v: String) = mutateItem(index) { it.copy(quantity = v) }
    fun setItemPriority(index: Int, v: Priority) = mutateItem(index) { it.copy(priority = v) }
    fun setItemApproxPrice(index: Int, v: String) = mutateItem(index) { it.copy(approxPrice = v) }
    fun setItemFinalPrice(index: Int, v: String) = mutateItem(index) { it.copy(finalPrice = v) }

    /**
     * Shared path for the per-field setters. It ignores a bad index, applies transform to the
     * current item, then stores the list and its new totals.
     */
    private fun mutateItem(index: Int, transform: (PartsRequestItemState) -> PartsRequestItemState) {
        val s = _uiState.value
        if (index !in s.items.indices) return
        val list = s.items.toMutableList()
        list[index] = transform(list[index])
        setItemsAndTotals(list)
    }

    // -------------------------- Derivados --------------------------

    fun countByPriority(priority: Priority): Int = _uiState.value.items.count { it.priority == priority }
}
