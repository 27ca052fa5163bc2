/*
 * Navigation callback that pushes the speed conversion route onto the back stack when invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToSpeed(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Speed.route)
    }
}
