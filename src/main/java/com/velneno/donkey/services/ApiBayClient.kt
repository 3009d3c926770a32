/*
 * Builds one shared Retrofit ApiService when the object is first touched, and every caller reuses
 * it afterwards. Requests pass through OkHttp with a BASIC logging interceptor, which logs request
 * and response lines. Moshi maps JSON through Kotlin reflection, so the DTOs need no generated
 * adapters.
 */
package com.velneno.donkey.services

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiBayClient {

    // The JVM system property donkey.search.url points the client at another host.
    private val BASE_URL = System.getProperty("donkey.search.url") ?: "https://apibay.org/"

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
     * Retrofit throws if the base URL's path lacks a trailing slash, so an overriding property
     * value needs one.
     */
    val api: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(ApiService::class.java)
}
