package com.brarafen.aptoolspro.repository

import com.brarafen.aptoolspro.network.wp.LearningApi
import com.brarafen.aptoolspro.network.wp.models.WpPost
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LearningRepository(
    // The blog's address is a setting (system property aptools.blog.url).
    private val api: LearningApi = Retrofit.Builder()
        .baseUrl(System.getProperty("aptools.blog.url", "https://workshop-blog.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LearningApi::class.java)
) {
    suspend fun fetchPage(categoryId: Int, page: Int): List<WpPost> =
        api.getLearningPosts(categoryId = categoryId, page = page)
}
