/*
 * Body for cancelSubscription; its subscriptionId may be null.
 */
package com.velneno.donkey.subscription

data class CancelSubscriptionRequest(val subscriptionId: String?)
