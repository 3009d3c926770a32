package com.velneno.donkey.services

import com.velneno.donkey.dao.ApiResultDto
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("q.php")
    suspend fun search(@Query("q") query: String): List<ApiResultDto>

    // Precompiled top-100 list of category 207, HD movies
    @GET("precompiled/data_top100_207.json")
    suspend fun getTopHDMovies(): List<ApiResultDto>

    // Precompiled top-100 list of category 205, TV shows
    @GET("precompiled/data_top100_205.json")
    suspend fun getTopTVShows(): List<ApiResultDto>
}
