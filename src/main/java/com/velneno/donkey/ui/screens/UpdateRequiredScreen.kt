/*
 * Shows the caller's message and the latest version, and Download hands downloadUrl to whatever
 * app handles ACTION_VIEW for that URI. When isOptional is false, nothing on this screen leaves
 * it; when it is true, Later calls onDismiss.
 */
package com.velneno.donkey.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * Tells the user a newer version exists and opens its download link. The "Later" button is shown
 * only for an optional update.
 */
@Composable
fun UpdateRequiredScreen(
    message: String,
    downloadUrl: String,
    latestVersion: String,
    isOptional: Boolean,
    onDismiss: (() -> Unit)?
) {
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message)
        Text("Latest version: $latestVersion")
        Button(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }) {
            Text("Download")
        }
        if (isOptional) {
            // A null onDismiss still shows Later, but tapping it does nothing, since isOptional
            // alone decides whether the button appears.
            TextButton(onClick = { onDismiss?.invoke() }) {
                Text("Later")
            }
        }
    }
}
