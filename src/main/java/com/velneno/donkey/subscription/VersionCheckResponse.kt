/*
 * Carries the checkVersion reply: update flags, version strings, link and message.
 */
package com.velneno.donkey.subscription

data class VersionCheckResponse(
    val requiresUpdate: Boolean,
    val hasUpdate: Boolean,
    val latestVersion: String,
    val minimumVersion: String,
    val downloadUrl: String,
    val message: String
)
