/*
 * Shows the top TV shows from the view model's UI state as a horizontal row of poster cards, each
 * tapping through to a magnet or IMDb link. Off TV, each card also gets two String-taking
 * callbacks: one opens the IMDb link, one prefetches a poster through Coil. The handlers keep no
 * state; each uses only the Context and its ResultItem.
 */
package com.velneno.donkey.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import coil.imageLoader
import coil.request.ImageRequest
import com.velneno.donkey.MainViewModel
import com.velneno.donkey.dao.ResultItem
import com.velneno.donkey.ui.components.PosterCard
import com.velneno.donkey.utils.IntentHelper

// Horizontal row of the top TV show posters; the extra poster actions are only offered off TV.
@Composable
internal fun LazyItemScope.TopTvShowsRowItem(
    isTV: Boolean,
    state: State<MainViewModel.UiState>,
    ctx: Context,
) {
    LazyRow(
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp),
    ) {
        // Reading state.value during composition subscribes to it, so the row recomposes when
        // topTVShows changes.
        items(state.value.topTVShows) { item ->
            PosterCard(
                item,
                isTV,
                { playPosterOrOpenSeries(ctx, item) },
                if (!isTV) {
                    { _: String -> openPosterTrailerOrDetails(ctx, item) }
                } else {
                    null
                },
                if (!isTV) {
                    { _: String -> prefetchPosterDetail(ctx, item) }
                } else {
                    null
                },
            )
        }
    }
}

// Opens the magnet when there is one, else the IMDb page when there is one.
private fun playPosterOrOpenSeries(ctx: Context, item: ResultItem) {
    // A blank magnet such as "" or "  " falls through to the IMDb link.
    if (item.magnet.isNotBlank()) {
        IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, item.magnet)
    } else {
        openPosterTrailerOrDetails(ctx, item)
    }
}

private fun openPosterTrailerOrDetails(ctx: Context, item: ResultItem) {
    try {
        // A null imdbUrl does nothing and shows no toast.
        item.imdbUrl?.let { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(ctx, "No app can open this link", Toast.LENGTH_SHORT).show()
    }
}

// Warms coil's cache with the same metahub poster the cards load.
private fun prefetchPosterDetail(ctx: Context, item: ResultItem) {
    // For example, ".../title/tt0903747/" yields "tt0903747"; without "/title/" substringAfter
    // returns the whole URL, which the tt check below rejects.
    val id = item.imdbUrl?.substringAfter("/title/")?.substringBefore("/") ?: return
    if (!id.startsWith("tt")) return
    val url = "https://images.metahub.space/poster/medium/$id/img"
    // The request is enqueued asynchronously and its result is never observed.
    ctx.imageLoader.enqueue(ImageRequest.Builder(ctx).data(url).build())
}
