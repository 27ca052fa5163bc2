/*
 * Shows the parts request form as a navigation destination and gives it a back callback built on
 * the same controller.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.reports.parts.ui.PartsRequestFormScreen

@Composable
fun AnimatedContentScope.PartsRequestFormDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // The form reaches navigation only through this callback, so leaving it always pops the back
    // stack.
    PartsRequestFormScreen(
        onBack = PartsRequestFormBack(navController)
    )
}
