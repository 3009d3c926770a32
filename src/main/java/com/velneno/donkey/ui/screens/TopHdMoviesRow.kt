/*
 * Renders a horizontal row of poster cards for the view model's top HD movies. Each card opens its
 * item's magnet when clicked. On non-TV devices a card also gets a callback that opens the magnet
 * and one that copies it, while on TV both are null and every card is drawn as selected.
 */
package com.velneno.donkey.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.velneno.donkey.ui.components.PosterCard
import com.velneno.donkey.utils.IntentHelper

@Composable
fun LazyItemScope.TopHdMoviesRow(
    state: State<MainViewModel.UiState>,
    isTV: Boolean,
    ctx: Context
) {
    // Reading state.value during composition subscribes this row, so a new UiState recomposes it.
    val s = state.value
    // TV gets wider gaps between cards, 16 dp against 12 dp elsewhere.
    LazyRow(
        contentPadding = PaddingValues(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(if (isTV) 16.dp else 12.dp)
    ) {
        items(s.topHDMovies) { item ->
            PosterCard(
                item = item,
                isSelected = isTV,
                onClick = {
                    if (item.magnet.isNotBlank()) {
                        // A blank magnet makes onClick do nothing. On TV this is the only action,
                        // because onMagnet and onAltAction are null.
                        IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, item.magnet)
                    }
                },
                onMagnet = if (isTV) null else ({ m: String ->
                    IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, m)
                }),
                onAltAction = if (isTV) null else ({ m: String ->
                    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the magnet it is given under the clip label "magnet", then confirms
                    // with a short toast.
                    cm.setPrimaryClip(ClipData.newPlainText("magnet", m))
                    Toast.makeText(ctx, "Magnet copied!", Toast.LENGTH_SHORT).show()
                })
            )
        }
    }
}
