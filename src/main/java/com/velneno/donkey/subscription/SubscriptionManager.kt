package com.velneno.donkey.subscription

import android.content.Context
import android.content.SharedPreferences

class SubscriptionManager(context: Context) {
    /**
     * All state lives in one private preference file. apply() writes to disk in the background,
     * but reads in this process see the new value at once.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ==================== AUTHENTICATION STORAGE ====================

    /**
     * Get stored user ID
     */
    fun getUserId(): String? {
        return prefs.getString(KEY_USER_ID, null)
    }

    /**
     * Save user ID
     */
    fun saveUserId(userId: String) {
        prefs.edit().putString(KEY_USER_ID, userId).apply()
    }

    // ==================== TRIAL MANAGEMENT ====================

    /**
     * Mark app as used (initializes trial start date)
     */
    fun markFirstUse() {
        // 0L means "never recorded", so only the first call stores a time and later calls keep the
        // original trial start.
        if (prefs.getLong(KEY_FIRST_USE, 0L) == 0L) {
            prefs.edit().putLong(KEY_FIRST_USE, System.currentTimeMillis()).apply()
        }
    }

    /**
     * Calculate days used since first use
     */
    fun getDaysUsed(): Int {
        val firstUse = prefs.getLong(KEY_FIRST_USE, 0L)
        // With no recorded start the count is 0, so the local check cannot expire until
        // markFirstUse has run.
        if (firstUse == 0L) {
            return 0
        }

        val now = System.currentTimeMillis()
        val millisUsed = now - firstUse
        val millisInDay = 24 * 60 * 60 * 1000L
        // Integer division drops partial days: 36 hours gives 1. A clock set before firstUse gives
        // a negative count, which stays below TRIAL_DAYS.
        return ((millisUsed / millisInDay)).toInt()
    }

    /**
     * Check if trial has expired
     *
     * If user has a paid subscription (customer_id present), trial is ALWAYS valid
     * Otherwise, check both local and server trial status
     */
    fun isTrialExpired(): Boolean {
        // If user has paid subscription, trial is always valid
        if (!getCustomerId().isNullOrEmpty()) {
            // Any non-empty customer ID overrides both the server flag and the local day count.
            return false
        }

        // Check server-side trial status
        // If marked as used on server, trial is expired regardless of local state
        if (getTrialUsedOnServer()) {
            // The server flag is checked before local days, so a missing or newer first-use
            // timestamp still reports expired while the flag is true.
            return true
        }

        // Fall back to local check
        return getDaysUsed() >= TRIAL_DAYS
    }

    /**
     * Check if trial was used according to the server
     */
    fun getTrialUsedOnServer(): Boolean {
        return prefs.getBoolean(KEY_TRIAL_USED_ON_SERVER, false)
    }

    /**
     * Get customer ID
     */
    fun getCustomerId(): String? {
        return prefs.getString(KEY_CUSTOMER_ID, null)
    }

    /**
     * Get subscription ID
     */
    fun getSubscriptionId(): String? {
        return prefs.getString(KEY_SUBSCRIPTION_ID, null)
    }

    /**
     * Get Google ID
     */
    fun getGoogleId(): String? {
        return prefs.getString(KEY_GOOGLE_ID, null)
    }

    /**
     * Get registered device ID
     */
    fun getDeviceId(): String? {
        return prefs.getString(KEY_DEVICE_ID, null)
    }

    /**
     * Save customer ID
     */
    fun saveCustomerId(customerId: String) {
        prefs.edit().putString(KEY_CUSTOMER_ID, customerId).apply()
    }

    /**
     * Save subscription ID
     */
    fun saveSubscriptionId(subscriptionId: String) {
        prefs.edit().putString(KEY_SUBSCRIPTION_ID, subscriptionId).apply()
    }

    /**
     * Save Google ID
     */
    fun saveGoogleId(googleId: String) {
        prefs.edit().putString(KEY_GOOGLE_ID, googleId).apply()
    }

    /**
     * Save device ID
     */
    fun saveDeviceId(deviceId: String) {
        prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    /**
     * Save server-side trial status
     */
    fun setTrialUsedOnServer(used: Boolean) {
        prefs.edit().putBoolean(KEY_TRIAL_USED_ON_SERVER, used).apply()
    }

    // ==================== TESTING UTILITIES ====================

    /**
     * Simulate expired trial
     * Sets first use timestamp to the full trial length ago
     */
    fun simulateExpiredTrial() {
        // 7 × 86,400,000 = 604,800,000 ms ago makes getDaysUsed return exactly 7, which meets the
        // >= TRIAL_DAYS test.
        val trialLengthAgo = System.currentTimeMillis() - (TRIAL_DAYS * 24 * 60 * 60 * 1000L)
        prefs.edit().putLong(KEY_FIRST_USE, trialLengthAgo).apply()
    }

    /**
     * Clear subscription data
     */
    fun clearSubscription() {
        // Only the paid-status keys go. The trial start, server flag and user, device and Google
        // IDs stay, so isTrialExpired falls back to the trial checks.
        prefs.edit()
            .remove(KEY_CUSTOMER_ID)
            .remove(KEY_SUBSCRIPTION_ID)
            .apply()
    }

    /**
     * Reset everything
     * Clears all data including trial
     */
    fun resetAll() {
        // This also removes the first-use time and server flag, so the next markFirstUse starts a
        // fresh local trial.
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS_NAME = "donkey_subscription"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_FIRST_USE = "first_use_timestamp"
        private const val KEY_CUSTOMER_ID = "customer_id"
        private const val KEY_SUBSCRIPTION_ID = "subscription_id"
        private const val KEY_GOOGLE_ID = "google_id"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_TRIAL_USED_ON_SERVER = "trial_used_on_server"
        private const val TRIAL_DAYS = 7
    }
}
