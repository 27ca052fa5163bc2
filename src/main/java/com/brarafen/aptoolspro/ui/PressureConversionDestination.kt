/*
 * Shows the pressure conversion screen as a navigation destination and gives it a back callback
 * built on the same controller.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.PressureConversionScreen

@Composable
fun AnimatedContentScope.PressureConversionDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Popping returns to whichever entry pushed this route, such as the conversions menu.
    PressureConversionScreen(
        onBack = PressureConversionBack(navController)
    )
}
