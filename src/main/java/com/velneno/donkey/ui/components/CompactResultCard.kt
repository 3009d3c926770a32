/*
 * Renders one search result as a fixed-width card with a poster, a two-line title, a
 * seeders/leechers/size line and, off TV, a copy button. A local focus flag drives the scale,
 * colours, elevation, borders and title weight, and these change only when isTV is true. User
 * actions go out through the three callbacks: on TV a poster click passes the magnet to
 * onOpenExternal, a title click passes the IMDb URL to onOpenImdb, and elsewhere the button passes
 * the magnet to onCopyMagnet.
 */
package com.velneno.donkey.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velneno.donkey.dao.ResultItem
import com.velneno.donkey.utils.FormatHelper

@Composable
fun CompactResultCard(
    item: ResultItem,
    isTV: Boolean,
    onOpenExternal: (String) -> Unit,
    onCopyMagnet: (String) -> Unit,
    onOpenImdb: (String) -> Unit,
) {
    val magnet = item.magnet
    // A blank magnet turns off both magnet actions: the poster click on TV and the enabled state
    // of the copy button.
    val hasMagnet = magnet.isNotBlank()
    var isFocused by remember { mutableStateOf(false) }
    // The target is 1.05 only for a focused card on TV and 1.0 otherwise, and animateFloatAsState
    // eases between them when focus changes.
    val scale by animateFloatAsState(if (isFocused && isTV) 1.05f else 1.0f, label = "cardScale")

    val infoText = buildString {
        append("🌱 ${item.seeders}")
        append(" · ")
        append("🔴 ${item.leechers}")
        // A size of zero or less is left out, so such a line reads only seeders and leechers.
        if (item.sizeBytes > 0) {
            append(" · ")
            append(FormatHelper.formatBytes(item.sizeBytes))
        }
    }

    // The id is the path segment after "/title/". For ".../title/tt123/" that gives "tt123". A URL
    // without "/title/" keeps its whole text, so the id becomes something like "https:", fails the
    // "tt" check and gives no poster URL.
    val posterUrl = item.imdbUrl?.let { url ->
        val id = url.substringAfter("/title/").substringBefore("/")
        if (id.startsWith("tt")) "https://images.metahub.space/poster/medium/$id/img" else null
    }

    // onFocusChanged comes before focusable so it can observe the focus state of the focusable
    // node that follows it.
    Card(
        modifier = Modifier
            .width(if (isTV) 320.dp else 280.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable()
            .graphicsLayer {
                // graphicsLayer scales only the drawing and not the layout, so a focused card
                // grows over its neighbours without moving them.
                scaleX = scale
                scaleY = scale
            },
        colors = CardDefaults.cardColors(
            containerColor = if (isFocused && isTV) 
                MaterialTheme.colorScheme.primaryContainer 
            else 
                MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isFocused && isTV) 16.dp else 4.dp),
        border = if (isFocused && isTV) BorderStroke(5.dp, MaterialTheme.colorScheme.primary) else BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
    ) {
        // The inner Card is clickable only on TV with a magnet. Its null indication means no
        // ripple, so the outer card's focus styling is the only feedback.
        Column(modifier = Modifier.fillMaxWidth().padding(if (isTV) 16.dp else 12.dp)) {
            // Poster Container
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16/9f)
                    .then(if (isTV && hasMagnet) Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onOpenExternal(item.magnet) }
                    ) else Modifier),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                border = if (isFocused && isTV) BorderStroke(3.dp, MaterialTheme.colorScheme.primary) else null
            ) {
                // posterUrl may be null here when the item has no usable IMDb id.
                CompactResultCardPoster(posterUrl, item, isTV)
            }

            // The title that follows is clickable only when imdbUrl is non-blank. Its click lambda
            // reads imdbUrl again and does nothing if that is null.
            Spacer(Modifier.height(12.dp))

            // Info
            Text(
                item.title,
                style = if (isTV) MaterialTheme.typography.titleMedium.copy(fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Medium) else MaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = if (isFocused && isTV) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                modifier = if (!item.imdbUrl.isNullOrBlank()) Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { item.imdbUrl?.let { onOpenImdb(it) } }
                ) else Modifier
            )
            Spacer(Modifier.height(8.dp))
            // infoText is built once per composition from the item's seeders, leechers and size.
            Text(infoText, style = if (isTV) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)

            // On TV the poster is the click target for the magnet. This button, which copies it,
            // only appears on other devices.
            if (!isTV) {
                Spacer(Modifier.height(12.dp))
                // The button stays visible but is disabled when the magnet is blank, so the layout
                // does not change between results.
                FocusableButton(onClick = { onCopyMagnet(item.magnet) }, enabled = hasMagnet, scaleOnFocus = isTV, outlined = false) {
                    Icon(Icons.Filled.ContentCopy, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    Text("Copia link")
                }
            }
        }
    }
}
