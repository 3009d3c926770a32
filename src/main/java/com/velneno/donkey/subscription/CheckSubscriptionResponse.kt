/*
 * Single status string that defaults to null when absent.
 */
package com.velneno.donkey.subscription

data class CheckSubscriptionResponse(val status: String? = null)
