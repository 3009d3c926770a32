/*
 * Builds one shared Retrofit service for the payments backend. It uses OkHttp with request-line
 * logging, Moshi with Kotlin reflection adapters, and a base URL that a system property can
 * override.
 */
package com.velneno.donkey.subscription

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object SubscriptionClient {

    /**
     * The JVM property donkey.payments.url takes precedence over the default. Whichever value is
     * used must end with a slash, or Retrofit rejects it.
     */
    private val BASE_URL = System.getProperty("donkey.payments.url") ?: "https://payments.example/api/payments/"

    // Bodies carry payment client secrets, so only request lines are logged
    private val logger = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    private val client = OkHttpClient.Builder()
        .addInterceptor(logger)
        .build()

    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Built once, when the object is first accessed, so every caller shares this service and its
     * OkHttp client.
     */
    val api: SubscriptionService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(SubscriptionService::class.java)
}
