/*
 * Email and password pair, same shape as LoginRequest but distinct.
 */
package com.velneno.donkey.auth

data class RegisterRequest(val email: String, val password: String)
