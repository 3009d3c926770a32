/*
 * Outcome of a cancel: success flag and a status that defaults to null.
 */
package com.velneno.donkey.subscription

data class CancelSubscriptionResponse(val success: Boolean, val status: String? = null)
