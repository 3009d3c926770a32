/*
 * Builds a no-argument action that opens the item's magnet through IntentHelper, and does nothing
 * when the magnet is empty or only whitespace.
 */
package com.velneno.donkey.ui.screens

import android.content.Context
import com.velneno.donkey.dao.ResultItem
import com.velneno.donkey.utils.IntentHelper

private fun OpenMagnetIfPresent(item: ResultItem, ctx: Context): () -> Unit {
    return {
        if (item.magnet.isNotBlank()) {
            IntentHelper.openMagnetPreferPlayerhausOrStore(ctx, item.magnet)
        }
    }
}
