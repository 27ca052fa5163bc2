/*
 * Holds the featured media list that Gson reads from a post's _embedded object.
 */
package com.brarafen.aptoolspro.network.wp.models

import com.google.gson.annotations.SerializedName

data class WpEmbedded(
    @SerializedName("wp:featuredmedia")
    val featured: List<WpMedia>?
)
