package com.velneno.donkey.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceFingerprint {

    /**
     * One id for this install: Android's ANDROID_ID when the system gives one, else a random UUID
     * kept in the app's own preferences, so it stays the same from run to run.
     */
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) {
            return androidId
        }
        val prefs = context.getSharedPreferences("donkey_device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
