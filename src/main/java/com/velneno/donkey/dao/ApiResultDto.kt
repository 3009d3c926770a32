package com.velneno.donkey.dao

import android.net.Uri
import com.squareup.moshi.Json

data class ApiResultDto(
    val id: String,
    val name: String,
    @Json(name = "info_hash") val infoHash: String,
    val leechers: String,
    val seeders: String,
    val size: String,
    @Json(name = "num_files") val numFiles: String,
    val username: String,
    val added: String,
    val status: String,
    val category: String,
    val imdb: String?
)
{

    /**
     * Non-numeric counts or size become zero, so seeders "abc" yields 0 instead of throwing.
     */
    fun toDomain(): ResultItem {
        // Only ids starting with "tt" give a link; a null or any other value leaves imdbUrl null.
        val imdbUrl = imdb?.takeIf { it.startsWith("tt") }?.let { "https://www.imdb.com/title/$it/" }

        val trackers = listOf(
            "udp://tracker.opentrackr.org:1337",
            "udp://open.stealth.si:80/announce",
            "udp://tracker.torrent.eu.org:451/announce",
            "udp://tracker.bittor.pw:1337/announce",
            "udp://public.popcorn-tracker.org:6969/announce",
            "udp://tracker.dler.org:6969/announce",
            "udp://exodus.desync.com:6969",
            "udp://open.demonii.com:1337/announce",
            "udp://glotorrents.pw:6969/announce",
            "udp://tracker.coppersurfer.tk:6969",
            "udp://torrent.gresille.org:80/announce",
            "udp://p4p.arenabg.com:1337",
            "udp://tracker.internetwarriors.net:1337"
        )

        val magnetUri = buildString {
            append("magnet:?xt=urn:btih:$infoHash")
            // Values are URI-encoded so spaces or ampersands in the name or tracker addresses
            // cannot break the query string.
            append("&dn=${Uri.encode(name)}")
            for (tr in trackers) {
                append("&tr=${Uri.encode(tr)}")
            }
        }

        return ResultItem(
            title   = name,
            seeders = seeders.toIntOrNull() ?: 0,
            leechers = leechers.toIntOrNull() ?: 0,
            sizeBytes = size.toLongOrNull() ?: 0L,
            imdbUrl = imdbUrl,
            magnet  = magnetUri
        )
    }

}
