package com.brarafen.aptoolspro.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

data class VersionResponse(
    val version: String,
    val description: String,
    val apkUrl: String
)

interface VersionApi {
    @GET("version.json")
    suspend fun getVersion(): VersionResponse
}

object RetrofitInstance {
    // The update server's address is a setting (system property aptools.update.url).
    val api: VersionApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("aptools.update.url", "https://workshop.example/aptoolspro/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(VersionApi::class.java)
    }
}
