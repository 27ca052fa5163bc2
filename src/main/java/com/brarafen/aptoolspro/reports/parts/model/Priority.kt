/*
 * Three priority levels for a part; new items default to MEDIA.
 */
package com.brarafen.aptoolspro.reports.parts.model

enum class Priority {
    ALTA,
    MEDIA,
    BAJA
}
