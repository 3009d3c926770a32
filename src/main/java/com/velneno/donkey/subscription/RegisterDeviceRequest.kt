/*
 * Required deviceId plus a userId that may be null.
 */
package com.velneno.donkey.subscription

data class RegisterDeviceRequest(val deviceId: String, val userId: String?)
