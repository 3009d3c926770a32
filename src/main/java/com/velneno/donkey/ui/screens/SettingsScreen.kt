/*
 * Shows the settings screen: an account card, a subscription card, an app-info card and a
 * confirmation dialog for cancelling. The customer id, subscription id, days used and email are
 * read from the two managers on every recomposition. Once per customer id, a coroutine asks the
 * backend for the subscription status and stores it in remembered state. That state goes down to
 * the child composables, along with lambdas that write their changes back here. The loading flag
 * starts true and turns false when the backend query ends, whether it succeeds, fails or is
 * skipped.
 */
package com.velneno.donkey.ui.screens

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.velneno.donkey.auth.AuthManager
import com.velneno.donkey.subscription.CheckSubscriptionRequest
import com.velneno.donkey.subscription.SubscriptionClient
import com.velneno.donkey.subscription.SubscriptionManager

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    subscriptionManager: SubscriptionManager,
    authManager: AuthManager,
    onBack: () -> Unit,
    onSignOut: () -> Unit
) {
    // Set by the subscription card's callback and by the dialog's buttons. The cancel dialog shows
    // only while this is true.
    var showCancelDialog by remember { mutableStateOf(false) }
    // Stays null until the backend returns a status, and also when there is no customer id or the
    // request fails.
    var subscriptionStatus by remember { mutableStateOf<String?>(null) }
    // Starts true so the subscription card can show a loading state before the first query
    // finishes.
    var isLoadingStatus by remember { mutableStateOf(true) }
    var isCanceled by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Get app version
    val appVersion = remember {
        try {
            // Flags 0 ask for basic package info only. A null versionName and any lookup exception
            // both fall back to "1.0.0". Wrapping this in remember means it runs once for as long
            // as this composable stays in the composition.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    // Get subscription info from SubscriptionManager and AuthManager
    val customerId = subscriptionManager.getCustomerId()
    // Unlike the values above, these calls are not remembered, so they run again on every
    // recomposition.
    val subscriptionId = subscriptionManager.getSubscriptionId()
    val daysUsed = subscriptionManager.getDaysUsed()
    val email = authManager.getEmail()

    // Query subscription status from backend
    LaunchedEffect(customerId) {
        // The effect is keyed on customerId. If the id changes, the running query is cancelled and
        // a new one starts.
        try {
            // With a null id, no request is sent and the status stays null, but the finally block
            // still clears the loading flag.
            if (customerId != null) {
                val response = SubscriptionClient.api.checkSubscription(CheckSubscriptionRequest(customerId))
                subscriptionStatus = response.status
                // Check if subscription is in a canceled state (includes both canceled and canceling)
                isCanceled = response.status?.lowercase() in listOf("canceling", "canceled", "cancelled")
                Log.d("SettingsScreen", "Status from backend: ${response.status}")
                Log.d("SettingsScreen", "Is canceled: $isCanceled")
            }
        } catch (e: Exception) {
            // A failure is only logged. Status and isCanceled keep whatever values they had
            // before.
            Log.e("SettingsScreen", "Error checking subscription", e)
        } finally {
            // Runs on success, on failure and when the id is null, so the loading state always
            // ends.
            isLoadingStatus = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    TextButton(onClick = onBack) {
                        Text("Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Account Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                AccountCardContent(email = email, onSignOut = onSignOut)
            }

            // Subscription Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                // The card gets read-only copies of the state, plus a setter that lets it open the
                // cancel dialog.
                SubscriptionCardContent(
                    customerId = customerId,
                    subscriptionId = subscriptionId,
                    daysUsed = daysUsed,
                    isLoadingStatus = isLoadingStatus,
                    isCanceled = isCanceled,
                    subscriptionStatus = subscriptionStatus,
                    showCancelDialog = showCancelDialog,
                    onShowCancelDialogChange = { showCancelDialog = it }
                )
            }

            // App Info Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                AboutCardContent(appVersion = appVersion)
            }
        }
    }

    // Cancel Subscription Dialog
    if (showCancelDialog) {
        // Tapping outside the dialog or pressing "Keep" closes it by clearing showCancelDialog.
        AlertDialog(
            onDismissRequest = { showCancelDialog = false },
            confirmButton = {
                ConfirmCancelButton(
                    scope = scope,
                    subscriptionId = subscriptionId,
                    context = context,
                    isCanceled = isCanceled,
                    subscriptionStatus = subscriptionStatus,
                    showCancelDialog = showCancelDialog,
                    onCanceledChange = { isCanceled = it },
                    onSubscriptionStatusChange = { subscriptionStatus = it },
                    onShowCancelDialogChange = { showCancelDialog = it }
                )
            },
            dismissButton = {
                TextButton(onClick = { showCancelDialog = false }) {
                    Text("Keep")
                }
            },
            title = { Text("Cancel subscription?") },
            text = { Text("Your subscription will stop at the end of the current paid period.") }
        )
    }
}
