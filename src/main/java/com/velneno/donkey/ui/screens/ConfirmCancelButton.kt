/*
 * Holds no state of its own: every outcome goes out through the caller's callbacks, which own the
 * status, the canceled flag and dialog visibility. The request runs in the caller's scope on the
 * main dispatcher, so callbacks and toasts run on the main thread. Leaving that scope cancels a
 * request still in flight.
 */
package com.velneno.donkey.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.velneno.donkey.subscription.CancelSubscriptionRequest
import com.velneno.donkey.subscription.SubscriptionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Confirm button of the cancel dialog: cancels the subscription on the server, stores the new
 * status and closes the dialog. A failure shows its message and closes the dialog too.
 */
@Composable
fun ConfirmCancelButton(
    scope: CoroutineScope,
    subscriptionId: String?,
    context: Context,
    isCanceled: Boolean,
    subscriptionStatus: String?,
    showCancelDialog: Boolean,
    onCanceledChange: (Boolean) -> Unit,
    onSubscriptionStatusChange: (String?) -> Unit,
    onShowCancelDialogChange: (Boolean) -> Unit
) {
    TextButton(
        onClick = {
            scope.launch(Dispatchers.Main) {
                try {
                    val response = SubscriptionClient.api.cancelSubscription(CancelSubscriptionRequest(subscriptionId))
                    // Only status is read from the response, null included; canceled is set
                    // whenever the call returns without throwing.
                    onSubscriptionStatusChange(response.status)
                    onCanceledChange(true)
                    onShowCancelDialogChange(false)
                    Toast.makeText(context, "Subscription canceled", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    // Canceled and status stay as they were, so the subscription card still offers
                    // its cancel button.
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    onShowCancelDialogChange(false)
                }
            }
        }
    ) {
        Text("Confirm")
    }
}
