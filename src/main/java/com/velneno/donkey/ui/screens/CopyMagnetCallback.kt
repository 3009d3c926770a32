/*
 * Builds a callback that puts a magnet string on the clipboard as plain text labelled "magnet",
 * then shows a short confirmation toast.
 */
package com.velneno.donkey.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

private fun CopyMagnetCallback(ctx: Context): (String) -> Unit {
    return { magnet: String ->
        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("magnet", magnet))
        Toast.makeText(ctx, "Magnet copied!", Toast.LENGTH_SHORT).show()
    }
}
