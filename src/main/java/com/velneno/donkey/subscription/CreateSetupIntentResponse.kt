/*
 * Single non-null clientSecret held as an immutable value.
 */
package com.velneno.donkey.subscription

data class CreateSetupIntentResponse(val clientSecret: String)
