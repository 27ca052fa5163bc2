// Stand-in for the outside services: the update server, the blog (WordPress REST) and the AI chat-completions service.
package com.brarafen.aptoolspro.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

/**
 * One local HTTP server for the three services, from the data files in [dataDir]:
 * - GET /version.json: the update server's answer, read from [versionFile] (version-newer.json announces a newer one).
 * - GET /wp-json/wp/v2/posts: posts of posts.json; categories filter, page/per_page paging (an empty list past
 *   the last page), newest first, and with _embed the featured media under _embedded "wp:featuredmedia".
 * - POST /v1/chat/completions: an OpenAI-shaped answer made from the codes and the vehicle the request names.
 * A path put in [failures] answers with that HTTP status instead (tests use it for 429, 500, and so on).
 */
class StubServer(
    private val dataDir: File = File(System.getProperty("aptools.stubs.dir", "stubs"), "data"),
    @Volatile var versionFile: String = "version.json"
) {
    val failures = ConcurrentHashMap<String, Int>()
    private lateinit var server: HttpServer
    private val gson = Gson()

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val failure = failures[path]
        when {
            failure != null -> send(exchange, failure, """{"error":{"message":"Stub failure $failure","code":$failure}}""")
            path == "/version.json" -> send(exchange, 200, File(dataDir, versionFile).readText())
            // The post listing is sent without the X-WP-Total and X-WP-TotalPages headers that
            // WordPress adds, so clients cannot read the page count from the headers here.
            path == "/wp-json/wp/v2/posts" -> send(exchange, 200, gson.toJson(posts(query)))
            path == "/v1/chat/completions" && exchange.requestMethod == "POST" ->
                send(exchange, 200, gson.toJson(chat(exchange.requestBody.readBytes().toString(Charsets.UTF_8))))
            else -> send(exchange, 404, """{"code":"rest_no_route","message":"No route: $path"}""")
        }
    }

    /**
     * Here a page past the last one gives an empty array, while WordPress answers it with HTTP
     * 400. per_page has no upper bound here, while WordPress rejects values above 100.
     */
    private fun posts(query: Map<String, String>): JsonArray {
        val data = JsonParser.parseString(File(dataDir, "posts.json").readText()).asJsonObject
        val media = data.getAsJsonArray("media").associateBy { it.asJsonObject["id"].asInt }
        val categories = query["categories"]?.split(',')?.map { it.trim().toInt() }
        val perPage = query["per_page"]?.toInt() ?: 10
        val page = query["page"]?.toInt() ?: 1
        val result = JsonArray()
        data.getAsJsonArray("posts").map { it.asJsonObject }
            .filter { post -> categories == null || post.getAsJsonArray("categories").any { it.asInt in categories } }
            .sortedByDescending { it["date"].asString }
            .drop((page - 1) * perPage).take(perPage)
            .forEach { post ->
                val copy = post.deepCopy()
                // Here _embed adds only the featured media. WordPress also embeds the author,
                // terms and other linked resources.
                if (query.containsKey("_embed")) {
                    val embedded = JsonObject()
                    media[post["featured_media"].asInt]?.let { embedded.add("wp:featuredmedia", JsonArray().apply { add(it) }) }
                    copy.add("_embedded", embedded)
                }
                result.add(copy)
            }
        return result
    }

    private fun chat(body: String): JsonObject {
        val request = JsonParser.parseString(body).asJsonObject
        val prompt = request.getAsJsonArray("messages").map { it.asJsonObject }
            .last { it["role"].asString == "user" }["content"].asString
        val codes = Regex("\\b[PCBU][0-3][0-9A-F]{3}\\b").findAll(prompt.uppercase()).map { it.value }.distinct().toList()
        val vehicle = Regex("un (.*?) del año (.*?)\\.").find(prompt)
            ?.let { "${it.groupValues[1]} ${it.groupValues[2]}".replace(Regex("\\s+"), " ").trim() }
            .orEmpty().ifEmpty { "el vehículo" }
        val content = when {
            codes.isEmpty() -> "No se reconocen códigos DTC en la consulta."
            "paso a paso" in prompt -> "Diagnóstico paso a paso para $vehicle:\n" + codes.joinToString("\n") { code ->
                "$code (${system(code)}):\n" +
                    "1. Lee los datos congelados de $code y confirma que el código vuelve a aparecer.\n" +
                    "2. Inspecciona cableado, conectores y fusibles de ${system(code)}.\n" +
                    "3. Mide en datos en vivo los sensores y actuadores de ${system(code)}.\n" +
                    "4. Repara, borra $code y verifica con una prueba de manejo."
            }
            else -> "Códigos para $vehicle:\n" + codes.joinToString("\n") { code ->
                "$code: código ${if (code[1] == '0' || code[1] == '2') "genérico" else "del fabricante"}, ${system(code)}."
            }
        }
        val message = JsonObject().apply { addProperty("role", "assistant"); addProperty("content", content) }
        val choice = JsonObject().apply { addProperty("index", 0); add("message", message); addProperty("finish_reason", "stop") }
        // The answer carries no usage object, unlike the chat-completions service, which reports
        // token counts there.
        return JsonObject().apply {
            addProperty("id", "chatcmpl-stub-${System.nanoTime()}")
            addProperty("object", "chat.completion")
            addProperty("created", System.currentTimeMillis() / 1000)
            addProperty("model", request["model"]?.asString)
            add("choices", JsonArray().apply { add(choice) })
        }
    }

    // The SAE J2012 layout: the letter names the system, the third character the powertrain subsystem.
    private fun system(code: String): String = when (code[0]) {
        'B' -> "sistema de carrocería"
        'C' -> "sistema de chasis"
        'U' -> "red de comunicación entre módulos"
        else -> when (code[2]) {
            '0', '1', '2' -> "sistema de medición de aire y combustible"
            '3' -> "sistema de encendido (fallos de encendido)"
            '4' -> "sistema de controles auxiliares de emisiones"
            '5' -> "control de velocidad y ralentí"
            '6' -> "computadora y circuitos de salida"
            '7', '8', '9' -> "transmisión"
            else -> "sistema de propulsión híbrida"
        }
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        /** Arguments: [port] [newer]; "newer" announces the version of version-newer.json. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(versionFile = if ("newer" in args) "version-newer.json" else "version.json")
                .start(args.firstOrNull()?.toIntOrNull() ?: 0)
            println("StubServer listening at ${server.url}")
        }
    }
}
