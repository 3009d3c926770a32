/*
 * Renders one ResultItem as a focusable, clickable column holding a poster card, its title and, in
 * some states, a play button. The isSelected flag sets the card size and title style, while focus
 * together with selection drives an animated scale-up. The poster URL is built from the item's
 * IMDB link when that link holds a "tt" title ID; otherwise an emoji placeholder fills the card.
 */
package com.velneno.donkey.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.velneno.donkey.dao.ResultItem

/**
 * Movie poster card with focus effects and IMDB image support
 */
@Composable
fun PosterCard(
    item: ResultItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    onMagnet: ((String) -> Unit)? = null,
    onAltAction: ((String) -> Unit)? = null
) {
    // Set only by onFocusChanged on the column below, and held per card instance.
    var isFocused by remember { mutableStateOf(false) }

    // Grows to 1.15 only when the card is both focused and selected; an unselected focused card
    // stays at 1.0.
    val scale by animateFloatAsState(
        targetValue = if (isFocused && isSelected) 1.15f else 1.0f,
        label = "scale"
    )

    val cardWidth = if (isSelected) 180.dp else 120.dp
    val cardHeight = if (isSelected) 250.dp else 170.dp

    // Passed to FocusableButton as its second argument; a magnet that is empty or only whitespace
    // gives false.
    val hasMagnet = item.magnet.isNotBlank()
    // Extract IMDB poster URL or use fallback
    val posterUrl = item.imdbUrl?.let { url ->
        // Extract IMDB ID and construct poster URL
        val imdbId = url.substringAfter("/title/").substringBefore("/")
        // For ".../title/tt123/" the ID is "tt123". With no "/title/" the whole URL is kept, so
        // substringBefore yields something like "https:", which fails this check and gives null.
        if (imdbId.startsWith("tt")) {
            "https://images.metahub.space/poster/medium/$imdbId/img"
        } else null
    }

    // graphicsLayer scales only the drawing, so a scaled card overlaps its neighbours without
    // moving them. onFocusChanged sits before focusable so it observes that focus target. Ripple
    // indication is turned off.
    Column(
        modifier = Modifier
            .width(cardWidth)
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
    ) {
        // Poster area with IMDB image or fallback
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(cardHeight)
        ) {
            // Null when imdbUrl is null or has no "tt" ID.
            if (posterUrl != null) {
                // Show poster image
                AsyncImage(
                    model = posterUrl,
                    contentDescription = item.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Fallback: show movie icon/emoji
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "🎬",
                        style = MaterialTheme.typography.displaySmall
                    )
                }
            }
        }

        // Movie title
        Spacer(modifier = Modifier.height(8.dp))
        // Long titles are cut to two lines with an ellipsis.
        Text(
            text = item.title,
            style = if (isSelected) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        // Action buttons (only show when not selected and both callbacks are set)
        if (!isSelected && onMagnet != null && onAltAction != null) {
            // Both callbacks must be non-null to reach here, though only onMagnet is wired to the
            // button.
            Spacer(modifier = Modifier.height(8.dp))

            // The lambda is remembered on item and onMagnet, so it is rebuilt when either changes
            // and always sends the current item's magnet.
            FocusableButton(
                remember(item, onMagnet) { { onMagnet(item.magnet) } },
                hasMagnet,
                isSelected,
                false
            ) {
                Text("▶️")
            }
        }
    }
}
