/*
 * Drives the auth screen through the real launched app and checks both where each flow ends and
 * the JSON each call sent. The RuleChain puts AppRule outside the compose rule, so the server runs
 * before the first composition and stops after the last. start() installs a successful login
 * answer, launches the app and types the email that every form shares. A test that needs other
 * answers sets them before start, or after it when replacing the login answer.
 */
package com.velneno.donkey

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import java.util.concurrent.TimeUnit

@RunWith(AndroidJUnit4::class)
class AuthTest {
    private val app = AppRule()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private fun fill(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun start() {
        app.answer("login", """{"success":true,"userId":"u7","token":"t1"}""")
        app.launch()
        compose.waitFor("Log in")
        fill("Email", "ann@example.com")
    }

    @Test fun logInReachesMainScreen() {
        start()
        // Delaying the default register-device response by a second keeps the waiting text on
        // screen long enough for waitFor to catch it.
        app.answers["register-device"]!!.setHeadersDelay(1, TimeUnit.SECONDS)
        fill("Password", "pw1")
        click("Log in")
        compose.waitFor("Loading your account...")
        compose.waitFor("Top HD Movies")
        // The exact substring also fixes the field order in the JSON body.
        assertTrue(app.body("login").contains(""""email":"ann@example.com","password":"pw1""""))
        assertTrue(app.body("register-device").contains(""""userId":"u7""""))
    }

    @Test fun failedLogInShowsServerMessage() {
        start()
        // Set after start, replacing the successful login answer that start installed.
        app.answer("login", """{"success":false,"message":"Invalid email or password"}""")
        fill("Password", "wrong")
        click("Log in")
        compose.waitFor("Invalid email or password")
        // After a failure the log-in form stays, with its button still present.
        compose.onNodeWithText("Log in").assertExists()
    }

    @Test fun registerReachesMainScreen() {
        app.answer("register", """{"success":true,"userId":"u8","token":"t2"}""")
        start()
        click("No account? Create one")
        fill("Password", "pw2")
        click("Create account")
        compose.waitFor("Top HD Movies")
        assertTrue(app.body("register").contains(""""password":"pw2""""))
    }

    @Test fun resetPasswordThenLogIn() {
        app.answer("request-password-reset", """{"success":true}""")
        app.answer("reset-password", """{"success":true}""")
        start()
        click("Forgot password?")
        // The email typed in start is still filled in, so Send reset code needs no further input.
        click("Send reset code")
        compose.waitFor("A reset code was sent to your email.")
        fill("Reset code", "123456")
        fill("New password", "pw3")
        click("Reset password")
        compose.waitFor("Password reset. Log in with your new password.")
        assertTrue(app.body("reset-password").contains(""""resetCode":"123456","newPassword":"pw3""""))
        // Password was never typed earlier in this test, and show does not clear it, so the field
        // holds exactly pw3.
        fill("Password", "pw3")
        click("Log in")
        compose.waitFor("Top HD Movies")
        assertTrue(app.body("login").contains(""""email":"ann@example.com","password":"pw3""""))
    }
}
