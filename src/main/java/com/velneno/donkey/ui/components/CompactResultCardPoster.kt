/*
 * Both branches use fillMaxSize, so whatever box the caller sizes decides the poster's dimensions.
 * A non-null posterUrl is loaded asynchronously and cropped to cover that box, with item.title as
 * its accessibility description. isTV only changes the placeholder, to the larger displaySmall
 * style.
 */
package com.velneno.donkey.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.velneno.donkey.dao.ResultItem

/**
 * Poster area of a [CompactResultCard]: the poster image, or a centred "🎬" when there is no URL.
 */
@Composable
fun CompactResultCardPoster(posterUrl: String?, item: ResultItem, isTV: Boolean) {
    if (posterUrl != null) {
        AsyncImage(
            model = posterUrl,
            contentDescription = item.title,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    } else {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = "🎬",
                style = if (isTV) MaterialTheme.typography.displaySmall else MaterialTheme.typography.headlineMedium
            )
        }
    }
}
