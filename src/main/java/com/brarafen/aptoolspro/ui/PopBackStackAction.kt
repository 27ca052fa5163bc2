/*
 * General-purpose callback that pops the top entry off the given controller's back stack each time
 * it is invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
