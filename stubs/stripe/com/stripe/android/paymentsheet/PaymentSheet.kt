// Stand-in for Stripe's Android SDK (a billing service, not rebuilt here). No payment is taken:
// the sheet answers Canceled (unpaid) on the main thread; only a test's own call to nextResult
// may make it answer Completed or Failed, once.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

class PaymentSheet(activity: ComponentActivity, private val callback: (PaymentSheetResult) -> Unit) {

    class Configuration(val merchantDisplayName: String)

    fun presentWithSetupIntent(setupIntentClientSecret: String, configuration: Configuration) {
        val result = nextResult ?: PaymentSheetResult.Canceled
        nextResult = null
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    companion object {
        /** Set by a test only; the next presented sheet answers it instead of Canceled. */
        @Volatile
        var nextResult: PaymentSheetResult? = null
    }
}
