// Stand-in for Stripe's Android SDK (a billing service, not rebuilt here): the client object that
// MainActivity creates and never calls.
package com.stripe.android

import android.content.Context

class Stripe(context: Context, publishableKey: String)
