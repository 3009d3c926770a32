/*
 * Holds the backend's reply to device registration; customer and subscription ids may be absent.
 */
package com.velneno.donkey.subscription

data class RegisterDeviceResponse(
    val trialUsed: Boolean,
    val hasActiveSubscription: Boolean,
    val customerId: String? = null,
    val subscriptionId: String? = null
)
