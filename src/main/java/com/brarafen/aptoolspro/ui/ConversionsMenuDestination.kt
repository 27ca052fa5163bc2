/*
 * Shows the conversions menu and wires each of its six unit categories to a route, plus a back
 * action.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.ConversionsMenuDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Every callback wraps the same controller. A category tap pushes that converter's route above
    // the menu, so back from the converter lands here again.
    ConversionsMenuScreen(
        onPressure = ConversionsToPressure(navController),
        onTorque = ConversionsToTorque(navController),
        onTemperature = ConversionsToTemperature(navController),
        onLength = ConversionsToLength(navController),
        onVolume = ConversionsToVolume(navController),
        onSpeed = ConversionsToSpeed(navController),
        onBack = ConversionsBack(navController)
    )
}
