package com.velneno.donkey.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Item that displays the "Top HD Movies" header text.
 *
 * This component renders a bold header with appropriate typography for
 * the current platform (TV vs mobile).
 *
 * @param isTV Whether the app is running on Android TV.
 */
@Composable
fun LazyItemScope.TopHdMoviesHeaderItem(isTV: Boolean) {
    // Uses the same padding, weight and per-platform style as the Search Results header, so change
    // both together to keep the section headers consistent.
    Text(
        "Top HD Movies",
        modifier = Modifier.padding(vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        style = if (isTV) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.titleLarge
    )
}
