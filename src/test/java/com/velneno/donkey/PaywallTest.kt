/*
 * Drives the subscription paywall under Robolectric and Compose. Helpers put the app into one of
 * two states: an expired trial, or a fresh login whose device-registration reply the caller
 * chooses. Each test then checks which screen appears and what is stored afterward. Payment
 * outcomes come from PaymentSheet.nextResult, which one presentation consumes and otherwise
 * answers Canceled, so a test sets it just before the click it should affect.
 */
package com.velneno.donkey

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.velneno.donkey.subscription.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PaywallTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()
    /**
     * The app rule is outermost, so its setup runs before the compose rule's and its teardown runs
     * after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    /**
     * Leaves the user signed in with a trial already past its limit and readies the setup-intent
     * reply before launch, so the paywall can start payment; returns once the trial-ended text
     * shows.
     */
    private fun expiredTrial() {
        app.signedIn()
        SubscriptionManager(app.app).simulateExpiredTrial()
        // This client secret is later expected inside the create-subscription request in
        // completedPaymentSubscribes.
        app.answer("create-setup-intent", """{"clientSecret":"seti_1_secret_2"}""")
        app.launch()
        compose.waitFor("Your free trial ended after 7 days.")
    }

    /**
     * Logs in through the form with registerDevice as the device-registration reply, so each
     * caller picks the trial and subscription flags that come back.
     */
    private fun logInWithDevice(registerDevice: String) {
        app.answer("login", """{"success":true,"userId":"u7","token":"t1"}""")
        app.answer("register-device", registerDevice)
        app.launch()
        compose.waitFor("Log in")
        compose.onNodeWithText("Email").performTextInput("ann@example.com")
        compose.onNodeWithText("Password").performTextInput("pw")
        compose.onNodeWithText("Log in").performClick()
    }

    /**
     * Polls for up to 10 seconds and idles Compose before each check, because the sheet's callback
     * is posted to the main looper and the toast appears only after that runs.
     */
    private fun toast(text: String) = compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    @Test fun expiredTrialShowsPaywallAndCloseFinishes() {
        expiredTrial()
        compose.onNodeWithText("ann@example.com").assertExists()
        // The activity is taken before Close is clicked so it can be checked for finishing
        // afterward.
        val activity = app.activity()
        compose.onNodeWithText("Close").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test fun serverTrialFlagShowsPaywall() {
        // Here the paywall is reached through the server's trialUsed flag with no active
        // subscription, not through an expired local trial.
        logInWithDevice("""{"trialUsed":true,"hasActiveSubscription":false}""")
        compose.waitFor("Subscribe")
    }

    @Test fun deviceWithActiveSubscriptionGoesToMainScreen() {
        logInWithDevice("""{"trialUsed":true,"hasActiveSubscription":true,"customerId":"cus_1","subscriptionId":"sub_1"}""")
        compose.waitFor("Top HD Movies")
        // A new SubscriptionManager over the same application reads what the login flow stored.
        val manager = SubscriptionManager(app.app)
        assertEquals("cus_1", manager.getCustomerId())
        assertEquals("sub_1", manager.getSubscriptionId())
        assertTrue(manager.getTrialUsedOnServer())
    }

    @Test fun completedPaymentSubscribes() {
        expiredTrial()
        app.answer("create-subscription-with-payment-method", """{"subscriptionId":"sub_9","customerId":"cus_9"}""")
        // Consumed by the next presentation only; any later one falls back to Canceled.
        PaymentSheet.nextResult = PaymentSheetResult.Completed
        compose.onNodeWithText("Subscribe").performClick()
        compose.waitFor("Top HD Movies")
        // The request must carry the signed-in email followed directly by the client secret from
        // create-setup-intent, as one JSON fragment.
        assertTrue(app.body("create-subscription-with-payment-method")
            .contains(""""email":"ann@example.com","clientSecret":"seti_1_secret_2""""))
        assertEquals("cus_9", SubscriptionManager(app.app).getCustomerId())
        assertEquals("sub_9", SubscriptionManager(app.app).getSubscriptionId())
    }

    @Test fun canceledOrFailedPaymentKeepsPaywall() {
        expiredTrial()
        // nextResult is unset here, so the sheet answers Canceled.
        compose.onNodeWithText("Subscribe").performClick()
        toast("Payment canceled")
        PaymentSheet.nextResult = PaymentSheetResult.Failed(Exception("card declined"))
        compose.onNodeWithText("Subscribe").performClick()
        toast("Payment failed: card declined")
        // After both a canceled and a failed payment, the paywall stays and Subscribe is still
        // offered.
        compose.onNodeWithText("Subscribe").assertExists()
    }
}
