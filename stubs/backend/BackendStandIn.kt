/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server on the
 * loopback address that serves the template config and the characters of backend.json, creates
 * projects from its template packs (or from uploaded media alone) and takes push tokens. Start it
 * and point the faceoff.api.url system property at url.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn private constructor(private val server: HttpServer) {
    private val gson = Gson()
    private val data = javaClass.getResourceAsStream("/backend/backend.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject
    }
    private val projects = ConcurrentHashMap<String, JsonObject>()

    val tokens: MutableList<String> = CopyOnWriteArrayList()
    val projectRequests: MutableList<JsonObject> = CopyOnWriteArrayList()

    val url: String
        get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it, handle(it)) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange): Pair<Int, JsonElement> {
        val path = exchange.requestURI.path
        val get = exchange.requestMethod == "GET"
        return when {
            get && path == "/config" -> 200 to JsonObject().apply {
                listOf("templates", "onboarding", "paywallVisible").forEach { add(it, data[it]) }
            }
            get && path == "/characters" -> 200 to data["characters"]
            !get && path == "/projects" -> createProject(body(exchange))
            get && path.startsWith("/projects/") -> projects[path.removePrefix("/projects/")]
                ?.let { 200 to withCompletion(it) } ?: (404 to error("unknown project"))
            !get && path == "/tokens" -> {
                tokens.add(body(exchange)["token"].asString)
                200 to JsonObject()
            }
            else -> 404 to error("not found")
        }
    }

    /**
     * One result per item of the chosen pack's sections, or per uploaded media without a pack.
     */
    private fun createProject(request: JsonObject): Pair<Int, JsonElement> {
        projectRequests.add(request)
        val packId = request["templatePackId"]?.takeUnless { it.isJsonNull }?.asLong
        val results = JsonArray()
        val project = JsonObject()
        if (packId != null) {
            val pack = data["templates"].asJsonArray.flatMap { it.asJsonObject["categories"].asJsonArray }
                .flatMap { it.asJsonObject["templatePacks"].asJsonArray }
                .map { it.asJsonObject }
                .find { it["sid"].asLong == packId } ?: return 404 to error("unknown template pack")
            pack["sections"].asJsonArray.flatMap { it.asJsonObject["items"].asJsonArray }.forEach { item ->
                val config = item.asJsonObject.deepCopy().apply { remove("id") }
                results.add(result(item.asJsonObject["id"].asString, results.size(), config))
            }
            project.addProperty("name", pack["name"].asString)
        } else {
            request["media"].asJsonObject.entrySet().flatMap { it.value.asJsonArray }.forEach { _ ->
                results.add(result("photo-${results.size()}", results.size(), data["mediaResult"].asJsonObject))
            }
            project.addProperty("name", "Photos")
        }
        project.addProperty("id", UUID.randomUUID().toString())
        project.addProperty("templatePackId", packId ?: 0)
        project.addProperty("categoryName", request["categoryName"]?.takeUnless { it.isJsonNull }?.asString ?: "")
        project.addProperty("creationTime", System.currentTimeMillis())
        project.add("templates", results)
        projects[project["id"].asString] = project
        return 200 to withCompletion(project)
    }

    private fun result(id: String, index: Int, config: JsonObject) = JsonObject().apply {
        add("template", JsonObject().apply { addProperty("id", id) })
        add("config", config.deepCopy().apply { addProperty("index", index) })
    }

    /**
     * A project is completed once generationMillis have passed since its creation.
     */
    private fun withCompletion(project: JsonObject) = project.deepCopy().apply {
        val readyAt = project["creationTime"].asLong + data["generationMillis"].asLong
        addProperty("completed", System.currentTimeMillis() >= readyAt)
    }

    private fun body(exchange: HttpExchange) =
        exchange.requestBody.reader().use { JsonParser.parseReader(it).asJsonObject }

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    private fun respond(exchange: HttpExchange, response: Pair<Int, JsonElement>) {
        val bytes = gson.toJson(response.second).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(response.first, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        fun start() = BackendStandIn(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0))
    }
}
