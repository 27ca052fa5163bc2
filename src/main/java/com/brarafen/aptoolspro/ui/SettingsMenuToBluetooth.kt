/*
 * Navigation callback that pushes the Bluetooth settings route above the settings menu when
 * invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class SettingsMenuToBluetooth(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.BluetoothSettings.route)
    }
}
