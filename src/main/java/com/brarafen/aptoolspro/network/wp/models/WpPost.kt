/*
 * Gson model of a WordPress post, where title, excerpt and content each arrive as an object
 * holding its text in rendered.
 */
package com.brarafen.aptoolspro.network.wp.models

import com.google.gson.annotations.SerializedName

data class WpPost(
    val id: Int,
    val date: String?,
    val link: String?,
    val title: Rendered?,
    val excerpt: Rendered?,
    val content: Rendered?,
    @SerializedName("_embedded")
    val embedded: WpEmbedded? = null
) {
    data class Rendered(val rendered: String?)
}
