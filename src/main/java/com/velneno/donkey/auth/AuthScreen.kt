/*
 * Runs the whole sign-in flow on one screen, keeping the current form, every field's text, a
 * loading flag, one message and one error in remembered Compose state. Each action button wraps
 * its AuthManager call in submit, which clears old texts and disables the action buttons until the
 * call returns. AuthManager's callbacks then write error or message, or switch form through show.
 * Log in and account creation end by passing the id from onSuccess to onAuthenticated, while a
 * reset request moves to the code form and a finished reset returns to log in.
 */
package com.velneno.donkey.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The four forms the auth screen can show.
 */
private enum class AuthMode { LOGIN, REGISTER, FORGOT, RESET }

/**
 * Log in, account creation and password reset forms, switched by text buttons. Calls
 * onAuthenticated with the user id after a successful log in or registration.
 */
@Composable
fun AuthScreen(authManager: AuthManager, onAuthenticated: (String) -> Unit) {
    // The screen opens on LOGIN. These values use remember, not rememberSaveable, so they survive
    // recomposition but start over if the activity is recreated.
    var mode by remember { mutableStateOf(AuthMode.LOGIN) }
    // The email is shared by all forms, so it is kept when switching between them.
    var email by remember { mutableStateOf("") }
    // show never clears password, resetCode or newPassword, so text stays when leaving and
    // returning to a form, and LOGIN and REGISTER edit the same password value.
    var password by remember { mutableStateOf("") }
    var resetCode by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // Disables the three submit buttons while a call runs; the TextButtons that switch forms stay
    // enabled.
    var isLoading by remember { mutableStateOf(false) }
    // error and message are separate nullable texts; null hides the line, and both submit and show
    // reset them to null.
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // Coroutines launched in this scope are cancelled when AuthScreen leaves composition.
    val scope = rememberCoroutineScope()

    // Switching forms clears the texts left by the previous one.
    fun show(next: AuthMode) {
        mode = next
        error = null
        message = null
    }

    // AuthManager runs its callbacks on the main thread and returns after they finish.
    fun submit(call: suspend () -> Unit) {
        // isLoading is cleared only after call() returns, and by then the callback has already set
        // error or message, so the button re-enables together with the result text.
        isLoading = true
        error = null
        message = null
        scope.launch {
            call()
            isLoading = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        when (mode) {
            // Log in and account creation share one form; only the call and the links differ.
            AuthMode.LOGIN, AuthMode.REGISTER -> {
                // Read on each recomposition, it picks the call, the button label and the links
                // below. For example, REGISTER gives isLogin false, so register receives the same
                // email and password that log in would.
                val isLogin = mode == AuthMode.LOGIN
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        submit {
                            if (isLogin) {
                                // On success the id goes straight to onAuthenticated with no
                                // message set; on failure only error is written and the form stays
                                // as it is.
                                authManager.login(email, password, onSuccess = onAuthenticated, onError = { error = it })
                            } else {
                                authManager.register(email, password, onSuccess = onAuthenticated, onError = { error = it })
                            }
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(if (isLogin) "Log in" else "Create account")
                }
                if (isLogin) {
                    TextButton(onClick = { show(AuthMode.REGISTER) }) {
                        Text("No account? Create one")
                    }
                    TextButton(onClick = { show(AuthMode.FORGOT) }) {
                        Text("Forgot password?")
                    }
                } else {
                    TextButton(onClick = { show(AuthMode.LOGIN) }) {
                        Text("Back to log in")
                    }
                }
            }

            // This form has no password field; only the email typed above is sent.
            AuthMode.FORGOT -> {
                Button(
                    onClick = {
                        submit {
                            // Each onSuccess calls show before setting message, because show
                            // clears message; in the other order the confirmation would be wiped
                            // at once.
                            authManager.requestPasswordReset(
                                email,
                                onSuccess = {
                                    show(AuthMode.RESET)
                                    message = "A reset code was sent to your email."
                                },
                                onError = { error = it }
                            )
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Send reset code")
                }
                TextButton(onClick = { show(AuthMode.RESET) }) {
                    Text("I have a code")
                }
                TextButton(onClick = { show(AuthMode.LOGIN) }) {
                    Text("Back to log in")
                }
            }

            AuthMode.RESET -> {
                OutlinedTextField(
                    value = resetCode,
                    onValueChange = { resetCode = it },
                    label = { Text("Reset code") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = newPassword,
                    onValueChange = { newPassword = it },
                    label = { Text("New password") },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = {
                        submit {
                            // Sends the shared email with the code and new password; on success
                            // the screen returns to LOGIN with a note, and the email stays filled
                            // in.
                            authManager.resetPassword(
                                email,
                                resetCode,
                                newPassword,
                                onSuccess = {
                                    show(AuthMode.LOGIN)
                                    message = "Password reset. Log in with your new password."
                                },
                                onError = { error = it }
                            )
                        }
                    },
                    enabled = !isLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Reset password")
                }
                TextButton(onClick = { show(AuthMode.LOGIN) }) {
                    Text("Back to log in")
                }
            }
        }

        // submit clears both texts and each callback sets only one of them, so after a call either
        // message or error shows, never both.
        message?.let { Text(it) }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
