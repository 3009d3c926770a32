/*
 * Immutable email and password pair, compared by value.
 */
package com.velneno.donkey.auth

data class LoginRequest(val email: String, val password: String)
