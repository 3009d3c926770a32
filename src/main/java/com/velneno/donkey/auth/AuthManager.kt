/*
 * Wraps account calls to SubscriptionClient.api and keeps the resulting session in a private
 * SharedPreferences store. Each suspend operation runs its request on Dispatchers.IO and then
 * switches to Dispatchers.Main to run the caller's callbacks. onError receives the server message,
 * a fixed fallback text, or "Network error" text when an exception is thrown. Register and login
 * save user id, email, token and the logged-in flag together through saveUserInfo. The getters and
 * isLoggedIn read those keys back, logout erases them, and the password reset calls leave them
 * untouched.
 */
package com.velneno.donkey.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.velneno.donkey.subscription.SubscriptionClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Manages user authentication state and API calls.
 */
class AuthManager(private val context: Context) {

    /**
     * Every read and write of session state in this class goes through this single store.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * saveUserInfo writes these four keys in one editor, so a reader sees either all of them set
     * or none of them.
     */
    companion object {
        private const val PREFS_NAME = "donkey_auth"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_EMAIL = "email"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_IS_LOGGED_IN = "is_logged_in"
    }

    /**
     * Register a new account. Calls onSuccess with user_id on success, or onError with error message on failure.
     */
    suspend fun register(
        email: String,
        password: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            // Any exception raised while making this request is caught below and reported through
            // onError instead of reaching the caller.
            val response = SubscriptionClient.api.register(RegisterRequest(email, password))
            if (response.success) {
                // Credentials are saved before onSuccess runs, so the callback can already read
                // getUserId or getAuthToken. A successful response whose userId or token is null
                // throws here, and that exception is sent to onError.
                saveUserInfo(
                    userId = response.userId!!,
                    email = email,
                    token = response.token!!
                )
                Log.d("Auth", "Registration successful: $email")
                // Callbacks run on the main dispatcher. If onSuccess itself throws, the catch
                // below also calls onError.
                withContext(Dispatchers.Main) {
                    onSuccess(response.userId)
                }
            } else {
                Log.e("Auth", "Registration failed: ${response.message}")
                withContext(Dispatchers.Main) {
                    // A failed response with a null message gives "Registration failed". A
                    // non-null message is passed through unchanged.
                    onError(response.message ?: "Registration failed")
                }
            }
        } catch (e: Exception) {
            Log.e("Auth", "Registration error", e)
            withContext(Dispatchers.Main) {
                // For example, an exception with the message "timeout" becomes "Network error:
                // timeout". A null message produces "Network error: null".
                onError("Network error: ${e.message}")
            }
        }
    }

    /**
     * Login with existing account. Calls onSuccess with user_id on success, or onError with error message on failure.
     */
    suspend fun login(
        email: String,
        password: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            val response = SubscriptionClient.api.login(LoginRequest(email, password))
            if (response.success) {
                // This uses the same save as register, so a login replaces whatever values these
                // keys held before.
                saveUserInfo(
                    userId = response.userId!!,
                    email = email,
                    token = response.token!!
                )
                Log.d("Auth", "Login successful: $email")
                withContext(Dispatchers.Main) {
                    onSuccess(response.userId)
                }
            } else {
                Log.e("Auth", "Login failed: ${response.message}")
                withContext(Dispatchers.Main) {
                    onError(response.message ?: "Login failed")
                }
            }
        } catch (e: Exception) {
            Log.e("Auth", "Login error", e)
            withContext(Dispatchers.Main) {
                onError("Network error: ${e.message}")
            }
        }
    }

    /**
     * Request password reset
     */
    suspend fun requestPasswordReset(
        email: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            // The request only asks the server to send a reset. Nothing is stored locally whether
            // it succeeds or fails.
            val response = SubscriptionClient.api.requestPasswordReset(
                PasswordResetRequest(email)
            )
            if (response.success) {
                Log.d("Auth", "Password reset email sent to: $email")
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } else {
                Log.e("Auth", "Password reset failed: ${response.message}")
                withContext(Dispatchers.Main) {
                    onError(response.message ?: "Failed to send reset email")
                }
            }
        } catch (e: Exception) {
            Log.e("Auth", "Password reset error", e)
            withContext(Dispatchers.Main) {
                onError("Network error: ${e.message}")
            }
        }
    }

    /**
     * Reset password using reset code
     */
    suspend fun resetPassword(
        email: String,
        resetCode: String,
        newPassword: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) = withContext(Dispatchers.IO) {
        try {
            // The new password only goes to the server. The stored token, email and logged-in flag
            // keep their current values.
            val response = SubscriptionClient.api.resetPassword(
                ResetPasswordRequest(email, resetCode, newPassword)
            )
            if (response.success) {
                Log.d("Auth", "Password reset successful")
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } else {
                Log.e("Auth", "Password reset failed: ${response.message}")
                withContext(Dispatchers.Main) {
                    onError(response.message ?: "Password reset failed")
                }
            }
        } catch (e: Exception) {
            Log.e("Auth", "Password reset error", e)
            withContext(Dispatchers.Main) {
                onError("Network error: ${e.message}")
            }
        }
    }

    /**
     * Logout and clear stored credentials
     */
    fun logout() {
        // clear removes every key in this store, not just the four session keys. apply writes to
        // disk in the background, but reads made right after this already see the store as empty.
        prefs.edit().clear().apply()
        Log.d("Auth", "Logged out")
    }

    /**
     * Check if user is logged in
     */
    fun isLoggedIn(): Boolean {
        // This returns false when nothing has been saved yet, and again after logout.
        return prefs.getBoolean(KEY_IS_LOGGED_IN, false)
    }

    /**
     * Get stored user ID
     */
    fun getUserId(): String? {
        // This returns null until a register or login succeeds, and again after logout.
        return prefs.getString(KEY_USER_ID, null)
    }

    /**
     * Get stored email
     */
    fun getEmail(): String? {
        return prefs.getString(KEY_EMAIL, null)
    }

    /**
     * Get stored auth token
     */
    fun getAuthToken(): String? {
        return prefs.getString(KEY_AUTH_TOKEN, null)
    }

    /**
     * apply updates the in-memory values immediately and writes them to disk asynchronously, so
     * the callbacks that follow can already read them.
     */
    private fun saveUserInfo(userId: String, email: String, token: String) {
        prefs.edit()
            .putString(KEY_USER_ID, userId)
            .putString(KEY_EMAIL, email)
            .putString(KEY_AUTH_TOKEN, token)
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .apply()
    }
}
