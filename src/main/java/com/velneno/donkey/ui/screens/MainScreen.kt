/*
 * Lays out the whole search page in one LazyColumn, so the search bar, results and both top rows
 * scroll together. Typing only changes local text; the Search button passes that text to
 * vm.search. Results, the error and the loading flags are read back from vm.state on each
 * recomposition. Settings only calls onOpenSettings.
 */
package com.velneno.donkey.ui.screens

import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velneno.donkey.MainViewModel

/**
 * Search screen: a query field with Search and Settings buttons, then the error, the search
 * results and the top HD movies and TV shows rows in one list.
 */
@Composable
fun MainScreen(vm: MainViewModel, onOpenSettings: () -> Unit) {
    // The State holder itself, not its value, goes to the item composables, so each one reads
    // state.value inside its own item.
    val state = vm.state.collectAsState()
    val ctx = LocalContext.current
    // Checked once per composition; FEATURE_LEANBACK marks TV devices, and a change to the feature
    // after the first composition is not picked up.
    val isTV = remember { ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }
    // The query lives here, not in state, so new results never overwrite what the user typed.
    var text by remember { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = { Text("Search") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                Button(onClick = { vm.search(text) }) { Text("Search") }
                Button(onClick = onOpenSettings) { Text("Settings") }
            }
        }
        // Always added; ErrorMessageItem decides whether anything shows.
        item { ErrorMessageItem(isTV, state) }
        if (state.value.loading) {
            item { CircularProgressIndicator() }
        }
        // An empty result list adds neither header nor row, so no empty results section appears
        // before a search.
        if (state.value.results.isNotEmpty()) {
            item { SearchResultsHeaderItem(isTV) }
            item { ResultsRowItem(isTV, state, ctx) }
        }
        item { TopHdMoviesHeaderItem(isTV) }
        // Each top row has its own loading flag, so one can show a spinner while the other is
        // already filled.
        item { if (state.value.topMoviesLoading) CircularProgressIndicator() else TopHdMoviesRow(state, isTV, ctx) }
        item { TopTvShowsTitle(isTV) }
        item { if (state.value.topTVLoading) CircularProgressIndicator() else TopTvShowsRowItem(isTV, state, ctx) }
    }
}
