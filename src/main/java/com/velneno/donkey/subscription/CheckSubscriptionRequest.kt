/*
 * Single non-null customerId held as an immutable value.
 */
package com.velneno.donkey.subscription

data class CheckSubscriptionRequest(val customerId: String)
