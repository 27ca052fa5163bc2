package com.brarafen.aptoolspro.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for BluetoothSettingsScreen.
 * 
 * Manages Bluetooth adapter state, paired device enumeration, and periodic refresh.
 * 
 * ## Polling Strategy
 * 
 * Polls the adapter enabled state every second and the bonded devices every 5 seconds.
 * 
 * ## Receiver Registration (BroadcastReceiver)
 * 
 * Registers for ACTION_STATE_CHANGED to detect Bluetooth on/off events,
 * using the RECEIVER_NOT_EXPORTED flag.
 * 
 * ## Permission Handling (Android 12+)
 * 
 * BLUETOOTH_CONNECT permission required to query bonded devices on Android 12+.
 * - Android <12: no permission check
 * - Android ≥12: Explicit permission check; if denied, empty device list returned
 * 
 * @param app Android Application instance for context and Bluetooth service access
 */
class BluetoothSettingsViewModel(app: Application) : AndroidViewModel(app) {
    private val ctx: Context = app.applicationContext
    /**
     * Either value may be null, for example on hardware without Bluetooth, so every use checks for
     * null.
     */
    private val btManager: BluetoothManager? = ctx.getSystemService(BluetoothManager::class.java)
    private val adapter: BluetoothAdapter? = btManager?.adapter

    private val _state = MutableStateFlow(BtUiState())
    val state: StateFlow<BtUiState> = _state

    private var enabledJob: Job? = null
    private var devicesJob: Job? = null

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The broadcast arrives for each adapter transition. Refreshing both here updates the
            // UI at once instead of waiting up to 5 s for the device poll.
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // Cambió el estado del BT: refrescar ambos
                refreshEnabled()
                refreshPaired()
            }
        }
    }

    init {
        // Registro del receiver de cambios de estado del adaptador
        ContextCompat.registerReceiver(
            ctx,
            stateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        startEnabledLoop()
        startDevicesLoop()
    }

    /**
     * Starts 1-second polling for Bluetooth on/off state,
     * cancelling any previous polling job.
     */
    private fun startEnabledLoop() {
        enabledJob?.cancel()
        enabledJob = viewModelScope.launch {
            // Runs until the job is cancelled, and delay is where cancellation takes effect. The
            // first refresh happens immediately on start.
            while (true) {
                refreshEnabled()
                delay(1000)
            }
        }
    }

    /**
     * Starts 5-second polling for bonded devices,
     * cancelling any previous polling job.
     */
    private fun startDevicesLoop() {
        devicesJob?.cancel()
        devicesJob = viewModelScope.launch {
            while (true) {
                refreshPaired()
                delay(5000)
            }
        }
    }

    /**
     * Updates Bluetooth adapter enabled state.
     * 
     * Safely handles null adapter (device without Bluetooth hardware).
     */
    private fun refreshEnabled() {
        val enabled = adapter != null && adapter.isEnabled
        // Both refresh functions do a read-copy-write of the state. They always run on the main
        // thread, via viewModelScope and the receiver callback, so one update never overwrites the
        // other's fields.
        _state.value = _state.value.copy(
            isEnabled = enabled,
            lastEnabledRefreshMs = System.currentTimeMillis()
        )
    }

    /**
     * Enumerates all bonded (paired) Bluetooth devices.
     * 
     * Implementation details:
     * - Checks BLUETOOTH_CONNECT permission on Android 12+
     * - Converts BluetoothDevice to PairedDevice data class
     * - Sorts by device name (case-insensitive)
     * - Returns empty list if permission denied or query fails
     */
    @SuppressLint("MissingPermission") // Guarded by permission check
    private fun refreshPaired() {
        // BLUETOOTH_CONNECT only exists as a runtime permission from API 31, so below that hasPerm
        // is always true.
        val needsConnectPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S  // S = Android 12
        val hasPerm = !needsConnectPermission || ContextCompat.checkSelfPermission(
            ctx, Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED

        val bonded = if (hasPerm) {
            // bondedDevices can throw SecurityException. Catching it keeps the exception from
            // ending the polling coroutine and falls back to an empty list.
            try {
                adapter?.bondedDevices
            } catch (se: SecurityException) {
                null
            }
        } else null

        // A null adapter, a denied permission or a caught exception all end as an empty list.
        // Devices without a name sort under the placeholder label.
        val list = bonded?.map {
            PairedDevice(
                name = it.name ?: "(sin nombre)",
                address = it.address ?: "",
                type = it.type
            )
        }?.sortedBy { it.name.lowercase() } ?: emptyList()

        _state.value = _state.value.copy(
            paired = list,
            lastDevicesRefreshMs = System.currentTimeMillis(),
            hasBtConnectPermission = hasPerm
        )
    }

    /**
     * Cleans up resources when ViewModel destroyed:
     * unregisters the BroadcastReceiver and cancels the polling jobs.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            ctx.unregisterReceiver(stateReceiver)
        } catch (_: Exception) {
            // Already unregistered or invalid state - safe to ignore
        }
        enabledJob?.cancel()
        devicesJob?.cancel()
    }
}
