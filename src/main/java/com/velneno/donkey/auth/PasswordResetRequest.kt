/*
 * Wraps a single email string as an immutable value.
 */
package com.velneno.donkey.auth

data class PasswordResetRequest(val email: String)
