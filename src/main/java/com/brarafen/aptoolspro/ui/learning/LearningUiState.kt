/*
 * Immutable snapshot of the learning list screen, which the view model replaces whole or through
 * copy.
 */
package com.brarafen.aptoolspro.ui.learning

import com.brarafen.aptoolspro.network.wp.models.WpPost

data class LearningUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val posts: List<WpPost> = emptyList(),
    val page: Int = 1,
    val canLoadMore: Boolean = true
)
