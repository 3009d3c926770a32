/*
 * Pair of non-null ids: subscriptionId and customerId.
 */
package com.velneno.donkey.subscription

data class CreateSubscriptionWithPaymentMethodResponse(val subscriptionId: String, val customerId: String)
