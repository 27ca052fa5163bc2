/*
 * Shows the diagnostics menu as a navigation destination and maps each menu callback to an action
 * on the held controller. Back pops the stack, and three entries push routes taken from NavRoute.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.DiagnosticsMenuScreen

class DiagnosticsMenuRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Each navigate call pushes a new back-stack entry, so repeated taps can stack the same
        // destination more than once.
        DiagnosticsMenuScreen(
            onBack = { navController.popBackStack() },
            onDtcDatabase = { navController.navigate(NavRoute.DtcDatabase.route) },
            onCompresimetro = { navController.navigate(NavRoute.CompressionGraph.route) },
            onSensorTester = { },
            onObdScanner = { navController.navigate(NavRoute.ObdScanner.route) }
        )
    }
}
