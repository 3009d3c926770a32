/*
 * Keeps the state of a search-and-browse screen as one immutable UiState in a StateFlow that
 * observers collect. On creation it starts two coroutines that load top HD movies and top TV shows
 * through the repository. Each list is capped at 80 items and has its own loading flag. search
 * replaces results or sets an error, and playItem narrows results to one item. Every change goes
 * through update, so concurrent coroutines don't overwrite each other's fields.
 */
package com.velneno.donkey

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.velneno.donkey.dao.Repository
import com.velneno.donkey.dao.ResultItem
import com.velneno.donkey.services.ApiBayClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = Repository(ApiBayClient.api)

    /**
     * Separate loading flags let the search and both top lists be in progress at the same time.
     */
    data class UiState(
        val loading: Boolean = false,
        val results: List<ResultItem> = emptyList(),
        val error: String? = null,
        val topHDMovies: List<ResultItem> = emptyList(),
        val topTVShows: List<ResultItem> = emptyList(),
        val topMoviesLoading: Boolean = false,
        val topTVLoading: Boolean = false
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        loadTopContent()
    }

    private fun loadTopContent() {
        // Load top HD movies
        viewModelScope.launch {
            // The two coroutines write disjoint fields, so they can finish in either order.
            _state.update { it.copy(topMoviesLoading = true) }
            try {
                val topHDMovies = repo.getTopHDMovies()
                _state.update { it.copy(
                    topHDMovies = topHDMovies.take(80),
                    topMoviesLoading = false
                ) }
            } catch (e: Exception) {
                // A failure only clears the flag, so the list keeps its previous contents, which
                // is empty on the first load.
                _state.update { it.copy(topMoviesLoading = false) }
                // Don't show error for background loading
            }
        }
        
        // Load top TV shows
        viewModelScope.launch {
            _state.update { it.copy(topTVLoading = true) }
            try {
                val topTVShows = repo.getTopTVShows()
                _state.update { it.copy(
                    topTVShows = topTVShows.take(80),
                    topTVLoading = false
                ) }
            } catch (e: Exception) {
                _state.update { it.copy(topTVLoading = false) }
                // Don't show error for background loading
            }
        }
    }

    fun search(query: String) {
        // The reset runs before the blank check, so a blank query also clears earlier results.
        _state.update { it.copy(loading = true, error = null, results = emptyList()) }
        val term = query.trim()

        if (term.isEmpty()) {
            _state.update { it.copy(loading = false, error = "Enter a search term.") }
            return
        }

        viewModelScope.launch {
            try {
                val results = repo.search(term)
                if (results.isNotEmpty()) {
                    _state.update { it.copy(loading = false, results = results) }
                } else {
                    // An empty response is shown as an error message, not as an empty list.
                    _state.update { it.copy(loading = false, error = "No results found") }
                }
            } catch (e: Exception) {
                // An exception with a null message falls back to the fixed text.
                _state.update { it.copy(loading = false, error = e.message ?: "Request failed") }
            }
        }
    }

    fun playItem(item: ResultItem) {
        // Keep only the chosen item in the results
        _state.update { it.copy(results = listOf(item)) }
    }
}
