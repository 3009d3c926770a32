/*
 * Shows the bold "Top TV Shows" heading with 8 dp of vertical padding, using the larger
 * headlineMedium style on TV and titleLarge elsewhere.
 */
package com.velneno.donkey.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.TopTvShowsTitle(isTV: Boolean) {
    // Only the text style depends on isTV, while the weight and padding are the same on every
    // device.
    Text(
        "Top TV Shows",
        style = if (isTV) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}
