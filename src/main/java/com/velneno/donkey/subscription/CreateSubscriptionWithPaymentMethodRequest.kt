/*
 * Email and clientSecret are required; deviceId and userId may be null.
 */
package com.velneno.donkey.subscription

data class CreateSubscriptionWithPaymentMethodRequest(
    val email: String,
    val clientSecret: String,
    val deviceId: String?,
    val userId: String?
)
