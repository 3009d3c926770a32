// Stand-in for Stripe's Android SDK (a billing service, not rebuilt here): PaymentConfiguration
// only keeps the publishable key.
package com.stripe.android

import android.content.Context

object PaymentConfiguration {
    var publishableKey: String? = null
        private set

    fun init(context: Context, publishableKey: String) {
        this.publishableKey = publishableKey
    }
}
