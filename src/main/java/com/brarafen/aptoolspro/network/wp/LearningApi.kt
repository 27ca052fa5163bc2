package com.brarafen.aptoolspro.network.wp

import com.brarafen.aptoolspro.network.wp.models.WpPost
import retrofit2.http.GET
import retrofit2.http.Query

interface LearningApi {
    /**
     * This path is relative to the Retrofit base URL (the blog's address). _embed=1 makes WordPress
     * include the _embedded featured media.
     */
    @GET("wp-json/wp/v2/posts")
    suspend fun getLearningPosts(
        @Query("_embed") embed: Int = 1,
        @Query("categories") categoryId: Int,
        @Query("per_page") perPage: Int = 20,
        @Query("page") page: Int = 1,
        @Query("orderby") orderBy: String = "date",
        @Query("order") order: String = "desc"
    ): List<WpPost>
}
