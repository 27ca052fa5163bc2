/*
 * Provides the OBD scanner screen as a navigation destination and turns its two callbacks into
 * navigation on the held controller. Back pops the stack, and the live data callback pushes the
 * live_data route.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.ObdScannerScreen

class ObdScannerRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // The live data route is written as a literal string here, while the diagnostics menu
        // takes its routes from NavRoute.
        ObdScannerScreen(
            onBack = { navController.popBackStack() },
            onNavigateToLiveData = { navController.navigate("live_data") }
        )
    }
}
