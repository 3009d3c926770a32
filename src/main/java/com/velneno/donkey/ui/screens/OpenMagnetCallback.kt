/*
 * Builds a callback that passes any magnet string, blank or not, to IntentHelper to open it.
 */
package com.velneno.donkey.ui.screens

import android.content.Context
import com.velneno.donkey.utils.IntentHelper

private fun OpenMagnetCallback(ctx: Context): (String) -> Unit {
    return { magnet: String ->
        IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, magnet)
    }
}
