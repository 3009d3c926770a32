/*
 * Checks the settings screen reached from the main list. It covers account email and trial days,
 * subscription status with a cancel dialog that can be kept or confirmed, and sign-out back to the
 * login form followed by a fresh login. Each test starts signed in through openSettings, which
 * also launches the app. Any stored ids or server replies must therefore be set before calling it.
 */
package com.velneno.donkey

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.velneno.donkey.auth.AuthManager
import com.velneno.donkey.subscription.SubscriptionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Returns only once the version line shows, which marks the settings screen as open.
     */
    private fun openSettings() {
        app.signedIn()
        app.launch()
        compose.waitFor("Top HD Movies")
        click("Settings")
        compose.waitFor("Version 1.0.0")
    }

    @Test fun showsAccountTrialAndVersionThenBack() {
        openSettings()
        compose.onNodeWithText("ann@example.com").assertExists()
        compose.onNodeWithText("Free trial: 0 days used").assertExists()
        click("Back")
        compose.waitFor("Top HD Movies")
    }

    @Test fun cancelSubscription() {
        // Stored before launch so settings have a subscription to check and cancel; sub_1 is the
        // id expected in the cancel request below.
        SubscriptionManager(app.app).run { saveCustomerId("cus_1"); saveSubscriptionId("sub_1") }
        app.answer("check-subscription", """{"status":"active"}""")
        app.answer("cancel-subscription", """{"success":true,"status":"canceling"}""")
        openSettings()
        compose.waitFor("Status: active")
        click("Cancel subscription")
        // Keep closes the dialog without cancelling, so its title must be gone while the
        // subscription stays active.
        click("Keep")
        compose.onNodeWithText("Cancel subscription?").assertDoesNotExist()
        click("Cancel subscription")
        click("Confirm")
        compose.waitFor("Status: canceling")
        // Once the canceling status arrives, the cancel button is no longer offered.
        compose.onNodeWithText("Cancel subscription").assertDoesNotExist()
        assertTrue(app.body("cancel-subscription").contains(""""subscriptionId":"sub_1""""))
    }

    @Test fun signOutReturnsToSignIn() {
        openSettings()
        click("Sign out")
        compose.waitFor("Log in")
        // Sign-out must clear both the login state and the stored user id.
        assertFalse(AuthManager(app.app).isLoggedIn())
        assertNull(SubscriptionManager(app.app).getUserId())
        // The login reply is set only after sign-out and uses a new token, t2, showing that a
        // second login works after the data is cleared.
        app.answer("login", """{"success":true,"userId":"u1","token":"t2"}""")
        compose.onNodeWithText("Email").performTextInput("ann@example.com")
        compose.onNodeWithText("Password").performTextInput("pw")
        click("Log in")
        compose.waitFor("Top HD Movies")
    }
}
