/*
 * Drives device registration and the Stripe setup-intent subscription flow. registerDeviceAndWait
 * sends device and user ids to the backend and copies trial and subscription state into
 * SubscriptionManager. handleSubscription creates a setup intent, stashes the email, client secret
 * and ids in the donkey_subscription preferences, stores the caller's callback and opens the
 * PaymentSheet. handlePaymentSheetResult must then receive that sheet's result; it reads the
 * preferences back, creates the subscription and reports the outcome through the stored callback.
 * Only one callback is kept, so a second handleSubscription call replaces the first.
 */
package com.velneno.donkey.subscription

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.velneno.donkey.auth.AuthManager
import com.velneno.donkey.utils.DeviceFingerprint
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubscriptionHandler(
    private val context: Context,
    private val authManager: AuthManager,
    private val subscriptionManager: SubscriptionManager,
    private val paymentSheet: PaymentSheet
) {
    /**
     * Set just before the sheet opens and invoked by every result branch. Nothing in this class
     * resets it to null, so a later result can still reach an older callback.
     */
    private var subscriptionCallback: ((Boolean) -> Unit)? = null

    /**
     * Suspends until the register call returns. Any exception, from the network or from parsing,
     * is logged and swallowed, so callers cannot tell failure from success.
     */
    suspend fun registerDeviceAndWait() {
        val deviceId = DeviceFingerprint.getDeviceId(context)
        val userId = authManager.getUserId()

        Log.d("Device", "Registering device with userId: $userId, deviceId: $deviceId")

        // Saved before the network call, so the device id is stored even when registration fails.
        subscriptionManager.saveDeviceId(deviceId)

        try {
            val res = SubscriptionClient.api.registerDevice(
                RegisterDeviceRequest(deviceId = deviceId, userId = userId)
            )

            Log.d("Device", "Device registered response:")
            Log.d("Device", "  - trialUsed: ${res.trialUsed}")
            Log.d("Device", "  - hasActiveSub: ${res.hasActiveSubscription}")
            Log.d("Device", "  - customerId: ${res.customerId}")
            Log.d("Device", "  - subscriptionId: ${res.subscriptionId}")

            // The trial flag is stored whatever the subscription state. The ids are written only
            // when an active subscription is reported, and a null id is simply not written.
            subscriptionManager.setTrialUsedOnServer(res.trialUsed)
            if (res.hasActiveSubscription) {
                res.customerId?.let {
                    subscriptionManager.saveCustomerId(it)
                    Log.d("Device", "Saved customerId: $it")
                }
                res.subscriptionId?.let {
                    subscriptionManager.saveSubscriptionId(it)
                    Log.d("Device", "Saved subscriptionId: $it")
                }
            }

            // These reads only log the resulting state and change nothing.
            Log.d("Device", "After save - CustomerId: ${subscriptionManager.getCustomerId()}")
            Log.d("Device", "After save - IsTrialExpired: ${subscriptionManager.isTrialExpired()}")

        } catch (e: Exception) {
            Log.e("Device", "Error registering device", e)
        }
    }

    // Creates a setup intent and presents the payment sheet for it
    fun handleSubscription(email: String, onResult: (Boolean) -> Unit) {
        // A fresh Main-dispatcher scope not tied to any lifecycle. Retrofit's suspend call does
        // its own I/O off the main thread, so the preference writes, Toast and sheet stay on Main.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                Log.d("SubscriptionHandler", "Creating setup intent...")
                val setupIntentResponse = SubscriptionClient.api.createSetupIntent()
                Log.d("SubscriptionHandler", "Setup intent created")

                // Read back in handlePaymentSheetResult once the payment sheet completes
                context.getSharedPreferences("donkey_subscription", Context.MODE_PRIVATE)
                    .edit()
                    .putString("pending_email", email)
                    .putString("setup_intent_client_secret", setupIntentResponse.clientSecret)
                    .putString("device_id", subscriptionManager.getDeviceId())
                    .putString("user_id", authManager.getUserId())
                    .apply()

                Log.d("SubscriptionHandler", "Saved to SharedPreferences, opening payment sheet...")

                // The callback is stored before presenting so that the asynchronous sheet result
                // can reach it. If presenting throws, the catch reports false directly instead.
                subscriptionCallback = onResult
                paymentSheet.presentWithSetupIntent(
                    setupIntentResponse.clientSecret,
                    PaymentSheet.Configuration("Donkey App")
                )
            } catch (e: Exception) {
                // If the setup-intent request fails, nothing has been saved yet. If the failure
                // comes after the save, the pending preferences stay behind.
                Log.e("SubscriptionHandler", "Error in handleSubscription:", e)
                Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                onResult(false)
            }
        }
    }

    /**
     * Only the Completed branch contacts the server. Canceled and Failed report false at once.
     */
    fun handlePaymentSheetResult(result: com.stripe.android.paymentsheet.PaymentSheetResult) {
        Log.d("SubscriptionHandler", "\u2550".repeat(39))
        Log.d("SubscriptionHandler", "\ud83c\udfaf Payment sheet result received!")
        Log.d("SubscriptionHandler", "Result type: ${result::class.simpleName}")
        Log.d("SubscriptionHandler", "\u2550".repeat(39))

        when (result) {
            is PaymentSheetResult.Completed -> {
                Log.d("SubscriptionHandler", "\u2713 Payment COMPLETED")

                // The Completed work runs in its own scope, so this method returns before the
                // subscription exists; the outcome arrives only through subscriptionCallback.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val prefs = context.getSharedPreferences("donkey_subscription", Context.MODE_PRIVATE)
                        // A missing email or secret is read as an empty string, so a single check
                        // covers both. Device and user ids may stay null and are sent as null.
                        val email = prefs.getString("pending_email", "") ?: ""
                        val clientSecret = prefs.getString("setup_intent_client_secret", "") ?: ""
                        val deviceId = prefs.getString("device_id", null)
                        val userId = prefs.getString("user_id", null)

                        Log.d("SubscriptionHandler", "Retrieved data:")
                        Log.d("SubscriptionHandler", "  email: $email")
                        Log.d("SubscriptionHandler", "  clientSecret: ${if (clientSecret.isEmpty()) "<empty>" else "<redacted>"}")
                        Log.d("SubscriptionHandler", "  deviceId: $deviceId")
                        Log.d("SubscriptionHandler", "  userId: $userId")

                        // Example: if the preferences were cleared while the sheet was open, both
                        // values read as empty, so the flow reports false without calling the
                        // server.
                        if (email.isEmpty() || clientSecret.isEmpty()) {
                            Log.e("SubscriptionHandler", "\u274c Missing data!")
                            Toast.makeText(context, "Error: Missing subscription details", Toast.LENGTH_LONG).show()
                            subscriptionCallback?.invoke(false)
                            return@launch
                        }

                        Log.d("SubscriptionHandler", "\u2192 Calling subscription API...")
                        // The arguments are positional, so they rely on the request constructor's
                        // parameter order of email, secret, device id and user id.
                        val response = SubscriptionClient.api.createSubscriptionWithPaymentMethod(
                            CreateSubscriptionWithPaymentMethodRequest(
                                email,
                                clientSecret,
                                deviceId,
                                userId
                            )
                        )
                        Log.d("SubscriptionHandler", "\u2713 API call successful!")
                        Log.d("SubscriptionHandler", "  subscriptionId: ${response.subscriptionId}")
                        Log.d("SubscriptionHandler", "  customerId: ${response.customerId}")

                        subscriptionManager.saveCustomerId(response.customerId)
                        subscriptionManager.saveSubscriptionId(response.subscriptionId)

                        // The pending entries are removed only after the server call and the id
                        // saves succeed. On any exception they remain in preferences.
                        prefs.edit()
                            .remove("pending_email")
                            .remove("setup_intent_client_secret")
                            .remove("device_id")
                            .remove("user_id")
                            .apply()

                        Toast.makeText(context, "Subscription activated! Thank you!", Toast.LENGTH_LONG).show()
                        subscriptionCallback?.invoke(true)
                    } catch (e: Exception) {
                        Log.e("SubscriptionHandler", "\u274c Error:", e)
                        Log.e("SubscriptionHandler", "Message: ${e.message}")
                        e.printStackTrace()
                        Toast.makeText(context, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                        subscriptionCallback?.invoke(false)
                    }
                }
            }
            is PaymentSheetResult.Canceled -> {
                // The Canceled and Failed branches leave the pending preferences in place; the
                // next handleSubscription call overwrites them.
                Log.d("SubscriptionHandler", "\u274c Payment CANCELED")
                Toast.makeText(context, "Payment canceled", Toast.LENGTH_SHORT).show()
                subscriptionCallback?.invoke(false)
            }
            is PaymentSheetResult.Failed -> {
                Log.e("SubscriptionHandler", "\u274c Payment FAILED: ${result.error.message}")
                Toast.makeText(context, "Payment failed: ${result.error.message}", Toast.LENGTH_LONG).show()
                subscriptionCallback?.invoke(false)
            }
        }
    }
}
