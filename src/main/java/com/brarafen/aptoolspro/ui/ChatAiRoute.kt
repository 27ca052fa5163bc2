/*
 * Renders a titled placeholder as a navigation destination. Its back action pops the controller's
 * back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ChatAiRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // The animation scope and the back-stack entry are not read here. Only a title and a back
        // callback are passed.
        PlaceholderScreen(
            title = "Chat IA",
            onBack = { navController.popBackStack() }
        )
    }
}
