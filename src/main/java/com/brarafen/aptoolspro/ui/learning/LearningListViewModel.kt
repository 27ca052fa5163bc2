/*
 * Loads a category's learning posts page by page from the repository and publishes them as a
 * single state stream. Construction calls reload, which restarts from page 1, and loadMore appends
 * the next page to the state captured before its request. Every fetch runs in viewModelScope.
 */
package com.brarafen.aptoolspro.ui.learning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarafen.aptoolspro.repository.LearningRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LearningListViewModel(
    private val categoryId: Int,
    private val repo: LearningRepository = LearningRepository()
) : ViewModel() {

    /**
     * Starts in loading so the UI shows progress before the first fetch finishes.
     */
    private val _state = MutableStateFlow(LearningUiState(loading = true))
    val state: StateFlow<LearningUiState> = _state

    init { reload() }

    fun reload() {
        // Drops any old posts and error at once, so the list clears while page 1 loads.
        _state.value = LearningUiState(loading = true)
        viewModelScope.launch {
            // An empty first page turns paging off; any exception becomes error text, or "Error"
            // when it has no message.
            runCatching { repo.fetchPage(categoryId, 1) }
                .onSuccess { posts ->
                    _state.value = LearningUiState(
                        loading = false,
                        posts = posts,
                        page = 1,
                        canLoadMore = posts.isNotEmpty()
                    )
                }
                .onFailure { e ->
                    _state.value = LearningUiState(loading = false, error = e.message ?: "Error")
                }
        }
    }

    fun loadMore() {
        val s = _state.value
        // The loading check stops a second call from requesting the same page while one is
        // running.
        if (!s.canLoadMore || s.loading) return
        _state.value = s.copy(loading = true)

        // For example, from page 2 this asks for page 3: on success the posts are the old list
        // plus the new ones and page becomes 3, while on failure page stays 2 and posts are kept,
        // so the next call asks for 3 again.
        val next = s.page + 1
        viewModelScope.launch {
            runCatching { repo.fetchPage(categoryId, next) }
                .onSuccess { morePosts ->
                    _state.value = s.copy(
                        loading = false,
                        posts = s.posts + morePosts,
                        page = next,
                        canLoadMore = morePosts.isNotEmpty(),
                        error = null
                    )
                }
                .onFailure { e ->
                    _state.value = s.copy(loading = false, error = e.message ?: "Error")
                }
        }
    }
}
