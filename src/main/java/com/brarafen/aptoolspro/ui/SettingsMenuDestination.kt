/*
 * Shows the settings menu as a navigation destination, with one callback to go back and one to
 * open Bluetooth settings.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.SettingsMenuScreen

@Composable
fun AnimatedContentScope.SettingsMenuDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Both callbacks share the controller. The Bluetooth route is pushed above the menu, so its
    // back action returns here.
    SettingsMenuScreen(
        onBack = SettingsMenuBack(navController),
        onNavigateToBluetooth = SettingsMenuToBluetooth(navController)
    )
}
