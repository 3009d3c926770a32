/*
 * Three stateless card bodies, each a padded Column under a titleMedium heading, with every value
 * and action supplied by the caller. SubscriptionCardContent chooses by customerId alone: non-null
 * shows the subscription, null shows trial usage. Its cancel button only asks the caller to open a
 * dialog and never cancels anything itself.
 */
package com.velneno.donkey.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Account card content: the stored email and a sign out button.
 */
@Composable
fun AccountCardContent(email: String?, onSignOut: () -> Unit) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Account", style = MaterialTheme.typography.titleMedium)
        // A null email shows a fallback line instead of empty text.
        Text(email ?: "No email stored")
        Button(onClick = onSignOut) {
            Text("Sign out")
        }
    }
}

/**
 * Subscription card content: status and id with a cancel button for subscribers, trial usage
 * otherwise.
 */
@Composable
fun SubscriptionCardContent(
    customerId: String?,
    subscriptionId: String?,
    daysUsed: Int,
    isLoadingStatus: Boolean,
    isCanceled: Boolean,
    subscriptionStatus: String?,
    showCancelDialog: Boolean,
    onShowCancelDialogChange: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Subscription", style = MaterialTheme.typography.titleMedium)
        if (customerId != null) {
            // While loading, the spinner replaces status, id and cancel button together.
            if (isLoadingStatus) {
                CircularProgressIndicator()
            } else {
                Text("Status: $subscriptionStatus")
                Text("Subscription ID: $subscriptionId")
                // Once the caller reports isCanceled, the button disappears, so the dialog cannot
                // be opened again from here.
                if (!isCanceled) {
                    Button(onClick = { onShowCancelDialogChange(true) }) {
                        Text("Cancel subscription")
                    }
                }
            }
        } else {
            // Reached only with a null customerId; daysUsed is printed as given.
            Text("Free trial: $daysUsed days used")
        }
    }
}

/**
 * About card content: the app version.
 */
@Composable
fun AboutCardContent(appVersion: String) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("About", style = MaterialTheme.typography.titleMedium)
        Text("Version $appVersion")
    }
}
