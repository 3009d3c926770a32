/*
 * Fetches result lists from ApiService and converts each DTO into a ResultItem.
 */
package com.velneno.donkey.dao

import com.velneno.donkey.services.ApiService

class Repository(private val api: ApiService) {

    suspend fun search(query: String): List<ResultItem> {
        val dtoList = api.search(query)
        // Drops any item whose title equals "No results returned"; the two methods below apply the
        // same filter.
        return dtoList.map { it.toDomain() }.filter { it.title != "No results returned" }
    }

    suspend fun getTopHDMovies() : List<ResultItem>
    {
        val dtoList = api.getTopHDMovies()
        return dtoList.map { it.toDomain() }.filter { it.title != "No results returned" }
    }

    suspend fun getTopTVShows(): List<ResultItem>
    {
        val dtoList = api.getTopTVShows()
        return dtoList.map { it.toDomain() }.filter { it.title != "No results returned" }
    }
}
