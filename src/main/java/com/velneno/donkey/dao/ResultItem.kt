/*
 * One result: title, seeder and leecher counts, byte size, nullable imdbUrl, magnet.
 */
package com.velneno.donkey.dao

data class ResultItem(
    val title: String,
    val seeders: Int,
    val leechers: Int,
    val sizeBytes: Long,
    val imdbUrl: String?,
    val magnet: String
)
