/*
 * Holds the outcome of an auth call, with optional message, user id and token.
 */
package com.velneno.donkey.auth

data class AuthResponse(
    val success: Boolean,
    val message: String? = null,
    val userId: String? = null,
    val token: String? = null
)
