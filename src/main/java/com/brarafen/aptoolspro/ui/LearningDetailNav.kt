/*
 * Navigates from a chosen post to the learning detail route, passing the post's link as a query
 * argument.
 */
package com.brarafen.aptoolspro.ui

import android.net.Uri
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.network.wp.models.WpPost

class LearningDetailNav(private val navController: NavHostController) : (WpPost) -> Unit {
    override fun invoke(post: WpPost) {
        // A null link is sent as an empty string. Encoding keeps characters such as & or ? in the
        // link from breaking the query.
        val link = Uri.encode(post.link ?: "")
        navController.navigate("learning_detail?link=$link")
    }
}
