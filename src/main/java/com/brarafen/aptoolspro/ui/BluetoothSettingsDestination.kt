/*
 * Shows the Bluetooth settings screen as a navigation destination and gives it a back callback
 * built on the same controller.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.BluetoothSettingsScreen

@Composable
fun AnimatedContentScope.BluetoothSettingsDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // The callback holds the controller, so pressing back removes this destination and returns to
    // the one beneath it.
    BluetoothSettingsScreen(
        onBack = BluetoothSettingsBack(navController)
    )
}
