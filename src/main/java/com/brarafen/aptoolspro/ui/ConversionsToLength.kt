/*
 * Navigation callback that pushes the length conversion route onto the back stack when invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToLength(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Length.route)
    }
}
