/*
 * Navigation callback that pushes the torque conversion route onto the back stack when invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToTorque(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Torque.route)
    }
}
