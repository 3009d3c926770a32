package com.velneno.donkey.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.velneno.donkey.MainViewModel
import com.velneno.donkey.dao.ResultItem
import com.velneno.donkey.ui.components.PosterCard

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
        // Reading state.value here recomposes the row whenever topTVShows changes; with no key,
        // items are tracked by position, so reordering reuses slots by index.
        items(state.value.topTVShows) { item ->
            PosterCard(
                item,
                isTV,
                { playPosterOrOpenSeries(ctx, item) },
                if (!isTV) {
                    { selected: ResultItem -> openPosterTrailerOrDetails(ctx, selected) }
                } else {
                    // On TV the trailer-or-details callback is null, leaving only the
                    // play-or-open-series action.
                    null
                },
                if (!isTV) {
                    { selected: ResultItem -> prefetchPosterDetail(ctx, selected) }
                } else {
                    // No detail prefetch is wired on TV either.
                    null
                },
            )
        }
    }
}
