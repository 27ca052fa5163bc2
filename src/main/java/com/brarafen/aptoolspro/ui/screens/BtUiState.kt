package com.brarafen.aptoolspro.ui.screens

/**
 * UI state for Bluetooth Settings screen.
 * 
 * Captures all state needed to render the Bluetooth management UI:
 * - Adapter enabled/disabled status
 * - List of paired (bonded) devices
 * - Refresh timestamps
 * - Permission status
 * 
 * @param isEnabled Whether Bluetooth adapter is powered on
 * @param paired List of already-paired devices from system Bluetooth settings
 * @param lastDevicesRefreshMs Timestamp of last paired devices refresh
 * @param lastEnabledRefreshMs Timestamp of last adapter state check
 * @param hasBtConnectPermission Whether app has BLUETOOTH_CONNECT permission (Android 12+)
 */
data class BtUiState(
    val isEnabled: Boolean = false,
    val paired: List<PairedDevice> = emptyList(),
    val lastDevicesRefreshMs: Long = 0L,
    val lastEnabledRefreshMs: Long = 0L,
    val hasBtConnectPermission: Boolean = true
)
