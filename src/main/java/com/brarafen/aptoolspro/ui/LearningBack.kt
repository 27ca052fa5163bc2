/*
 * Wraps the back action as a plain function that pops the controller's back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

class LearningBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
