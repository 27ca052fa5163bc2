package com.brarafen.aptoolspro.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

data class Message(val role: String, val content: String)

data class ChatCompletionRequest(
    val model: String,
    val messages: List<Message>,
    val max_tokens: Int
)

data class ChatCompletionResponse(val choices: List<Choice>) {
    data class Choice(val message: Message?)
}

interface OpenAIService {
    @POST("v1/chat/completions")
    suspend fun getChatCompletion(@Body request: ChatCompletionRequest): ChatCompletionResponse
}

object OpenAIClient {
    // Address and key are settings (system properties aptools.ai.url and aptools.ai.key).
    val service: OpenAIService by lazy {
        val key = System.getProperty("aptools.ai.key", "")
        val http = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $key").build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(System.getProperty("aptools.ai.url", "https://api.openai.com/"))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OpenAIService::class.java)
    }
}
