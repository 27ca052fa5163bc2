/*
 * Back callback for the Bluetooth settings screen; invoking it pops the current entry off the
 * navigation back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class BluetoothSettingsBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
