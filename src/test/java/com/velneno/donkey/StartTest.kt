/*
 * Covers the version check that runs at launch. The request reports version 1.0.0, and a missing
 * reply still leads to the login form. A forced update offers only Download, while an optional
 * update can be put off with Later.
 */
package com.velneno.donkey

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test fun versionCheckThenSignIn() {
        app.launch()
        compose.waitFor("Log in")
        // The check request must carry the app's current version as 1.0.0.
        assertTrue(app.body("check-version").contains("\"currentVersion\":\"1.0.0\""))
    }

    @Test fun failedCheckLetsTheAppGoOn() {
        // With no reply for check-version, the check fails, yet the app must still reach login.
        app.answers.remove("check-version")
        app.launch()
        compose.waitFor("Log in")
    }

    @Test fun forcedUpdateHasNoWayOn() {
        app.answer("check-version", """{"requiresUpdate":true,"hasUpdate":true,"latestVersion":"2.0.0",
            "minimumVersion":"2.0.0","downloadUrl":"https://example.com/2.apk","message":"Please update"}""")
        app.launch()
        compose.waitFor("Please update")
        // With requiresUpdate true there is no Later button, so the dialog cannot be passed.
        compose.onNodeWithText("Later").assertDoesNotExist()
        compose.onNodeWithText("Download").performClick()
        // Download must start an activity whose data is the downloadUrl from the reply.
        assertEquals("https://example.com/2.apk", shadowOf(app.app).nextStartedActivity.dataString)
    }

    @Test fun optionalUpdateCanBeDismissed() {
        app.answer("check-version", """{"requiresUpdate":false,"hasUpdate":true,"latestVersion":"1.1.0",
            "minimumVersion":"1.0.0","downloadUrl":"https://example.com/1.apk","message":"New version"}""")
        app.launch()
        compose.waitFor("New version")
        // With requiresUpdate false and hasUpdate true, the dialog shows, but Later dismisses it
        // and login follows.
        compose.onNodeWithText("Later").performClick()
        compose.waitFor("Log in")
    }
}
