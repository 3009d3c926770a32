/*
 * Gates the app behind a version check, sign-in, device registration and a trial paywall, then
 * shows the main and settings screens. onCreate starts the version check in a coroutine, wires
 * Stripe's PaymentSheet and the auth and subscription helpers, and then sets the Compose content.
 * The three version fields are Compose state, so their writes from the coroutine recompose
 * AppNavigation. AppNavigation chooses one screen by testing version, auth and registration flags
 * in a fixed order. AuthenticatedNavigation then picks between the paywall and a NavHost.
 */
package com.velneno.donkey

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.velneno.donkey.auth.AuthManager
import com.velneno.donkey.auth.AuthScreen
import com.velneno.donkey.subscription.SubscriptionClient
import com.velneno.donkey.subscription.SubscriptionHandler
import com.velneno.donkey.subscription.SubscriptionManager
import com.velneno.donkey.subscription.VersionCheckRequest
import com.velneno.donkey.subscription.VersionCheckResponse
import com.velneno.donkey.ui.screens.MainScreen
import com.velneno.donkey.ui.screens.PaywallScreen
import com.velneno.donkey.ui.screens.SettingsScreen
import com.velneno.donkey.ui.screens.UpdateRequiredScreen
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    val vm: MainViewModel by viewModels()

    // Auth and subscription
    private lateinit var authManager: AuthManager
    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var subscriptionHandler: SubscriptionHandler

    // Version check state
    private var versionCheckComplete by mutableStateOf(false)
    /**
     * Set only when the server demands an update; it then takes priority over every later branch
     * in AppNavigation.
     */
    private var requiresUpdate by mutableStateOf(false)
    /**
     * Holds the server response for both forced and optional updates; the optional-update screen
     * clears it to null when dismissed.
     */
    private var updateInfo by mutableStateOf<VersionCheckResponse?>(null)

    // Stripe publishable key
    private val stripePublishableKey =
        "YOUR_STRIPE_PUBLISHABLE_KEY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check app version before anything else
        lifecycleScope.launch {
            // Runs alongside the rest of onCreate, so the UI is set before the check finishes and
            // shows LoadingScreen until versionCheckComplete turns true.
            checkAppVersion()
        }

        // Initialize Stripe
        PaymentConfiguration.init(applicationContext, stripePublishableKey)
        val stripe = Stripe(applicationContext, stripePublishableKey)

        // Initialize Payment Sheet
        val paymentSheet = PaymentSheet(this) { result ->
            subscriptionHandler.handlePaymentSheetResult(result)
        }

        // Initialize managers
        authManager = AuthManager(this)
        subscriptionManager = SubscriptionManager(this)
        subscriptionManager.markFirstUse()
        // The PaymentSheet callback reads subscriptionHandler only when a payment result arrives,
        // so it relies on this assignment having run first; reading the lateinit earlier would
        // throw UninitializedPropertyAccessException.
        subscriptionHandler = SubscriptionHandler(this, authManager, subscriptionManager, paymentSheet)

        setContent {
            MaterialTheme {
                AppNavigation(authManager, subscriptionManager, subscriptionHandler, vm)
            }
        }
    }

    /**
     * Check if app version is still supported
     */
    private suspend fun checkAppVersion() {
        try {
            // versionName can be null, in which case "1.0.0" is sent to the server instead.
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
            Log.d("MainActivity", "Checking version: $versionName")

            val response = SubscriptionClient.api.checkVersion(
                VersionCheckRequest(currentVersion = versionName)
            )

            Log.d("MainActivity", "Version check response: requiresUpdate=${response.requiresUpdate}, hasUpdate=${response.hasUpdate}")

            // If both flags are true, the forced path wins. With hasUpdate alone, requiresUpdate
            // stays false, which selects the optional-update branch in AppNavigation.
            if (response.requiresUpdate) {
                requiresUpdate = true
                updateInfo = response
            } else if (response.hasUpdate) {
                updateInfo = response
            }

            versionCheckComplete = true
        } catch (e: Exception) {
            // versionCheckComplete is also set here, so a network or parse failure ends the
            // loading screen instead of blocking the app.
            Log.e("MainActivity", "Version check failed", e)
            // Allow app to continue if the check fails
            versionCheckComplete = true
        }
    }

    @Composable
    fun AppNavigation(
        authManager: AuthManager,
        subscriptionManager: SubscriptionManager,
        subscriptionHandler: SubscriptionHandler,
        vm: MainViewModel
    ) {
        val navController = rememberNavController()
        // remember computes this once per composition, so later logins and logouts change it only
        // through the callbacks below.
        var isAuthenticated by remember { mutableStateOf(authManager.isLoggedIn()) }

        // Track if device registration is complete
        var isLoggingIn by remember { mutableStateOf(false) }
        // Users already logged in at launch start with registration marked complete and go
        // straight to the authenticated UI.
        var deviceRegistrationComplete by remember { mutableStateOf(authManager.isLoggedIn()) }

        Surface(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
            // Branches are tested top to bottom and the first match wins. For example, a finished
            // check with requiresUpdate false, updateInfo null, isAuthenticated true and
            // deviceRegistrationComplete true falls through to the else branch.
            when {
                // Show loading while checking version
                !versionCheckComplete -> {
                    LoadingScreen()
                }

                // Force update if required
                requiresUpdate && updateInfo != null -> {
                    // onDismiss is null and isOptional is false, so nothing below this branch can
                    // render while an update is required.
                    UpdateRequiredScreen(
                        message = updateInfo!!.message,
                        downloadUrl = updateInfo!!.downloadUrl,
                        latestVersion = updateInfo!!.latestVersion,
                        isOptional = false,
                        onDismiss = null
                    )
                }

                // Optional update available
                updateInfo?.hasUpdate == true && !requiresUpdate -> {
                    // Dismissing sets updateInfo to null, which makes this condition false on the
                    // next recomposition and lets the auth branches show.
                    UpdateRequiredScreen(
                        message = updateInfo!!.message,
                        downloadUrl = updateInfo!!.downloadUrl,
                        latestVersion = updateInfo!!.latestVersion,
                        isOptional = true,
                        onDismiss = { updateInfo = null }
                    )
                }

                // Show auth screen if not logged in and no login is registering the device
                !isAuthenticated && !isLoggingIn -> {
                    // isLoggingIn is set before the coroutine starts, so the next recomposition
                    // leaves AuthScreen for the isLoggingIn loading branch while registration
                    // runs.
                    AuthScreen(
                        authManager = authManager,
                        onAuthenticated = { userId ->
                            // Save user ID
                            subscriptionManager.saveUserId(userId)

                            // Show loading while registering device
                            isLoggingIn = true

                            // Register device and wait for completion
                            lifecycleScope.launch {
                                // The flags below change only after this suspend call returns. If
                                // it throws, they keep their values and the loading screen stays.
                                subscriptionHandler.registerDeviceAndWait()

                                // Mark registration complete and show app
                                isLoggingIn = false
                                isAuthenticated = true
                                deviceRegistrationComplete = true
                            }
                        }
                    )
                }

                // Show loading while registering device after login
                isLoggingIn -> {
                    LoadingScreen()
                }

                // Wait for device registration to complete before showing app
                !deviceRegistrationComplete -> {
                    // Don't render anything until device registration is complete
                }

                // Show main app - device registration complete
                else -> {
                    // onSignOut clears both flags, so the when falls back to AuthScreen, and a
                    // later login must register the device again.
                    AuthenticatedNavigation(
                        navController = navController,
                        authManager = authManager,
                        subscriptionManager = subscriptionManager,
                        subscriptionHandler = subscriptionHandler,
                        vm = vm,
                        onSignOut = {
                            isAuthenticated = false
                            deviceRegistrationComplete = false
                        }
                    )
                }
            }
        }
    }

    @Composable
    private fun LoadingScreen() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                CircularProgressIndicator()
                Text("Loading your account...")
            }
        }
    }

    @Composable
    private fun AuthenticatedNavigation(
        navController: NavHostController,
        authManager: AuthManager,
        subscriptionManager: SubscriptionManager,
        subscriptionHandler: SubscriptionHandler,
        vm: MainViewModel,
        onSignOut: () -> Unit
    ) {
        // Check if user has active subscription (customer_id present)
        val customerId = subscriptionManager.getCustomerId()

        // Calculate trial status
        val trialExpired = subscriptionManager.isTrialExpired()
        // daysUsed and trialUsedOnServer feed only the log lines here. The paywall reads
        // getDaysUsed again itself.
        val daysUsed = subscriptionManager.getDaysUsed()
        val trialUsedOnServer = subscriptionManager.getTrialUsedOnServer()

        Log.d("MainActivity", "=== AuthenticatedNavigation ===")
        Log.d("MainActivity", "customerId: $customerId")
        Log.d("MainActivity", "trialExpired: $trialExpired")
        Log.d("MainActivity", "daysUsed: $daysUsed")
        Log.d("MainActivity", "trialUsedOnServer: $trialUsedOnServer")

        // Keyed on customerId, so a new customerId resets this to customerId != null. Otherwise, a
        // true set by a successful subscription persists across recompositions.
        var isSubscribed by remember(customerId) { mutableStateOf(customerId != null) }

        Log.d("MainActivity", "isSubscribed: $isSubscribed")

        // Show paywall if: trial expired AND not subscribed
        val showPaywall = !isSubscribed && trialExpired

        // Example: with customerId null and trialExpired true, the paywall shows. With any
        // non-null customerId, the NavHost shows whatever the trial state.
        Log.d("MainActivity", "showPaywall: $showPaywall (!$isSubscribed && $trialExpired)")
        Log.d("MainActivity", "===============================")

        when {
            showPaywall -> {
                // Closing the paywall finishes the activity, so an expired, unsubscribed user
                // cannot reach the NavHost.
                PaywallScreen(
                    daysUsed = subscriptionManager.getDaysUsed(),
                    userEmail = authManager.getEmail() ?: "",
                    onSubscribe = { email ->
                        subscriptionHandler.handleSubscription(email) { success ->
                            if (success) {
                                // Only a successful result flips the flag. Recomposition then
                                // makes showPaywall false and swaps in the NavHost, while a
                                // failure leaves the paywall up.
                                isSubscribed = true
                            }
                        }
                    },
                    onClose = { finish() }
                )
            }

            else -> {
                // "main" is the root, and "settings" is pushed on top of it, so popBackStack from
                // settings returns to main.
                NavHost(navController, startDestination = "main") {
                    composable("main") {
                        MainScreen(vm = vm) {
                            navController.navigate("settings")
                        }
                    }
                    composable("settings") {
                        // On sign-out, the local auth and subscription data are cleared first. The
                        // parent's onSignOut is called last, and it recomposes AppNavigation to
                        // the auth screen.
                        SettingsScreen(
                            subscriptionManager = subscriptionManager,
                            authManager = authManager,
                            onBack = { navController.popBackStack() },
                            onSignOut = {
                                authManager.logout()
                                subscriptionManager.resetAll()
                                // Leave settings, so that the next login opens on the main screen
                                navController.popBackStack()
                                onSignOut()
                            }
                        )
                    }
                }
            }
        }
    }
}
