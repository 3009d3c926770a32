package com.velneno.donkey.utils

import java.util.Locale

object FormatHelper {

    /**
     * A readable size in steps of 1024 with one decimal, e.g. "700.0 MB" or "1.4 GB".
     */
    fun formatBytes(bytes: Long): String {
        val units = listOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.lastIndex) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit])
    }
}
