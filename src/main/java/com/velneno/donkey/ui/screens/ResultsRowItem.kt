package com.velneno.donkey.ui.screens

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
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
import com.velneno.donkey.MainViewModel
import com.velneno.donkey.ui.components.CompactResultCard
import com.velneno.donkey.utils.IntentHelper

/**
 * Item that displays a horizontal row of search result cards.
 *
 * This component renders a scrollable horizontal list of [CompactResultCard]
 * components, providing copy and open functionality for each result.
 *
 * @param isTV Whether the app is running on Android TV.
 * @param state UI state containing the search results to display.
 * @param ctx Android context for accessing system services and intents.
 */
@Composable
fun LazyItemScope.ResultsRowItem(
    isTV: Boolean,
    state: State<MainViewModel.UiState>,
    ctx: Context
) {
    // Cards sit 16dp apart on TV and 12dp on mobile. Only vertical padding is set, so the first
    // card starts flush with the row's start edge.
    LazyRow(
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp)
    ) {
        // Results are read from state on each recomposition. With no key, each card is tracked by
        // its position, and an empty list leaves only the row's padding. Copy labels the clip
        // "magnet" and shows a short toast.
        items(state.value.results) { r ->
            CompactResultCard(
                item = r,
                isTV = isTV,
                onOpenExternal = { magnet ->
                    IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, magnet)
                },
                onCopyMagnet = { magnet ->
                    val clip = ClipData.newPlainText("magnet", magnet)
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(clip)
                    Toast.makeText(ctx, "Magnet copied!", Toast.LENGTH_SHORT).show()
                },
                onOpenImdb = { url ->
                    try {
                        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(ctx, "No app can open this link", Toast.LENGTH_SHORT).show()
                    }
                }
            )
        }
    }
}
