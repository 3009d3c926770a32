/*
 * Wraps the currentVersion string as one immutable value.
 */
package com.velneno.donkey.subscription

data class VersionCheckRequest(val currentVersion: String)
