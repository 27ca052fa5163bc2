/*
 * Carries the image address that Gson reads from a featured media item's source_url field.
 */
package com.brarafen.aptoolspro.network.wp.models

import com.google.gson.annotations.SerializedName

data class WpMedia(
    @SerializedName("source_url")
    val sourceUrl: String?
)
