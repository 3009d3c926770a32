/*
 * Declares a Retrofit client for account and subscription calls: each method is a suspend function
 * that sends a POST to its path, relative to the client's base URL. Where a method has a
 * parameter, that object is serialized as the request body. The reply is decoded into the declared
 * response type.
 */
package com.velneno.donkey.subscription

import com.velneno.donkey.auth.AuthResponse
import com.velneno.donkey.auth.LoginRequest
import com.velneno.donkey.auth.PasswordResetRequest
import com.velneno.donkey.auth.RegisterRequest
import com.velneno.donkey.auth.ResetPasswordRequest

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Each method returns the body type directly, so Retrofit throws an exception for a non-success
 * HTTP status instead of returning it.
 */
interface SubscriptionService {

    // ==================== AUTHENTICATION ENDPOINTS ====================

    @POST("login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    @POST("register")
    suspend fun register(@Body request: RegisterRequest): AuthResponse

    @POST("request-password-reset")
    suspend fun requestPasswordReset(@Body request: PasswordResetRequest): AuthResponse

    @POST("reset-password")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): AuthResponse

    // ==================== SUBSCRIPTION ENDPOINTS ====================

    @POST("create-setup-intent")
    suspend fun createSetupIntent(): CreateSetupIntentResponse

    /**
     * Unlike createSetupIntent, which posts with no body, this call sends a request object.
     */
    @POST("create-subscription-with-payment-method")
    suspend fun createSubscriptionWithPaymentMethod(
        @Body request: CreateSubscriptionWithPaymentMethodRequest
    ): CreateSubscriptionWithPaymentMethodResponse

    @POST("check-subscription")
    suspend fun checkSubscription(@Body request: CheckSubscriptionRequest): CheckSubscriptionResponse

    @POST("register-device")
    suspend fun registerDevice(@Body request: RegisterDeviceRequest): RegisterDeviceResponse

    @POST("cancel-subscription")
    suspend fun cancelSubscription(@Body request: CancelSubscriptionRequest): CancelSubscriptionResponse

    @POST("check-version")
    suspend fun checkVersion(@Body request: VersionCheckRequest): VersionCheckResponse
}
