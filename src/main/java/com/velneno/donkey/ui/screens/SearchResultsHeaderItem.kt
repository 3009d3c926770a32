package com.velneno.donkey.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Item that displays the "Search Results" header text.
 *
 * This component renders a bold header with appropriate typography for
 * the current platform (TV vs mobile).
 *
 * @param isTV Whether the app is running on Android TV.
 */
@Composable
fun LazyItemScope.SearchResultsHeaderItem(isTV: Boolean) {
    // TV uses headlineMedium and mobile uses titleLarge. The Top HD Movies header uses the same
    // padding, weight and styles, so change both together to keep the section headers matching.
    Text(
        "Search Results",
        modifier = Modifier.padding(vertical = 8.dp),
        fontWeight = FontWeight.Bold,
        style = if (isTV) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.titleLarge
    )
}
