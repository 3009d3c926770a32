/*
 * Sends a magnet link to the app in PLAYERHAUS_PACKAGE when that package is installed, and
 * otherwise to that app's store page. If no activity accepts the intent, the user sees a toast
 * instead of a crash.
 */
package com.velneno.donkey.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast

object IntentHelper {

    private const val PLAYERHAUS_PACKAGE = "com.playerhaus.player"

    /**
     * Opens the magnet in the Playerhaus player when it is installed, else its store page.
     */
    fun openMagnetPreferPlayerhausOrStore(context: Context, magnet: String) {
        val intent = if (isInstalled(context, PLAYERHAUS_PACKAGE)) {
            // setPackage restricts the intent to that one app, so no chooser appears.
            Intent(Intent.ACTION_VIEW, Uri.parse(magnet)).setPackage(PLAYERHAUS_PACKAGE)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PLAYERHAUS_PACKAGE"))
        }
        // Starting an activity from a non-Activity context without NEW_TASK makes Android throw,
        // so an application context gets the flag.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
