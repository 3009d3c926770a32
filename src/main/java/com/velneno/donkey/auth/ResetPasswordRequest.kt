/*
 * Carries the email, reset code and new password for a password reset.
 */
package com.velneno.donkey.auth

data class ResetPasswordRequest(val email: String, val resetCode: String, val newPassword: String)
