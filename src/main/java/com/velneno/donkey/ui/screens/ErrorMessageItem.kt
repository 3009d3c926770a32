package com.velneno.donkey.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.velneno.donkey.MainViewModel

/**
 * Item that displays the error message from the UI state.
 *
 * This component always renders the error text (empty when there is no error),
 * styled with the error color scheme and appropriate typography for
 * the current platform (TV vs mobile).
 *
 * @param isTV Whether the app is running on Android TV.
 * @param state UI state containing the optional error message.
 */
@Composable
fun LazyItemScope.ErrorMessageItem(isTV: Boolean, state: State<MainViewModel.UiState>) {
    // A null error becomes an empty string, so this Text is always composed and the item keeps its
    // place in the list whether or not an error is present.
    val error = state.value.error ?: ""
    Text(error, color = MaterialTheme.colorScheme.error,
        style = if (isTV) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge)
}
