// Stand-in for the wallet backend: a small in-process HTTP server on loopback for the tests and the start.
package com.example.hawk_wallet.stubs

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer

/** An error answer: HTTP [status], a human [message], an optional `errors.code` and field errors. */
class ApiError(
    val status: Int,
    message: String,
    val code: String? = null,
    val fields: Map<String, Any> = emptyMap(),
) : Exception(message)

/** A success answer with its own message. */
class Ok(val data: Any?, val message: String)

/** A raw answer (bytes, not an envelope). */
class Raw(val bytes: ByteArray, val type: String, val status: Int = 200)

class Part(val name: String, val fileName: String?, val type: String?, val bytes: ByteArray) {
    val text get() = bytes.decodeToString()
}

class Call(
    val method: String,
    val path: String,
    private val query: Map<String, String>,
    private val headers: Map<String, String>,
    val body: ByteArray,
    val ip: String,
) {
    var user: User? = null
    var params: List<String> = emptyList()
    val me: User get() = user!!
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body.decodeToString()).asJsonObject }.getOrNull()
            ?: throw ApiError(400, "The request body must be a JSON object.", "invalid_body")
    }

    fun header(name: String): String? = headers[name.lowercase()]
    fun q(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() }
    fun qInt(name: String): Int? = q(name)?.let { it.toIntOrNull() ?: throw invalid(name, "Enter a whole number.") }
    fun str(name: String): String? = json.get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else null }
    fun long(name: String): Long? = runCatching { json.get(name)?.asLong }.getOrNull()
    fun id(i: Int = 0): Long = params[i].toLongOrNull() ?: throw ApiError(404, "Not found.", "not_found")

    /** Multipart parts by name, read with OkHttp's MultipartReader. */
    val parts: Map<String, Part> by lazy {
        val boundary = header("content-type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw ApiError(400, "Expected a multipart/form-data body.", "invalid_body")
        val out = LinkedHashMap<String, Part>()
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val cd = part.headers["Content-Disposition"].orEmpty()
                val name = Regex("""(?:^|;)\s*name="([^"]*)"""").find(cd)?.groupValues?.get(1) ?: continue
                val file = Regex("""filename="([^"]*)"""").find(cd)?.groupValues?.get(1)
                out[name] = Part(name, file, part.headers["Content-Type"], part.body.readByteArray())
            }
        }
        out
    }
}

fun invalid(field: String, message: String) = ApiError(400, "Please check the highlighted fields.", null, mapOf(field to listOf(message)))

private class Route(val method: String, val regex: Regex, val access: Access, val handler: (Call) -> Any?)

enum class Access { ANONYMOUS, USER, ADMIN, SUPER_ADMIN }

/** Routes, the envelope, bearer checks and the forced-update rule; the endpoints live in the *Routes files. */
class Backend(val state: StubState, val baseUrl: String) {
    private val routes = mutableListOf<Route>()
    private val gson = Gson()

    init {
        authRoutes()
        memberRoutes()
        supportRoutes()
        adminRoutes()
    }

    fun route(method: String, path: String, access: Access = Access.USER, handler: (Call) -> Any?) {
        val regex = Regex(path.split('/').joinToString("/") { if (it.startsWith("{")) "([^/]+)" else Regex.escape(it) })
        routes += Route(method, regex, access, handler)
    }

    fun handle(exchange: HttpExchange) {
        val answer = try {
            synchronized(state) { dispatch(exchange) }
        } catch (e: ApiError) {
            error(e)
        } catch (e: Exception) {
            e.printStackTrace()
            error(ApiError(500, "Something went wrong on the server.", "server_error"))
        }
        exchange.responseHeaders.add("Content-Type", answer.type)
        exchange.sendResponseHeaders(answer.status, if (answer.bytes.isEmpty()) -1 else answer.bytes.size.toLong())
        exchange.responseBody.use { it.write(answer.bytes) }
    }

    private fun dispatch(ex: HttpExchange): Raw {
        val path = ex.requestURI.rawPath.removePrefix("/")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val call = Call(ex.requestMethod, path, query, headers, ex.requestBody.readBytes(), ex.remoteAddress.address.hostAddress)
        val matching = routes.filter { it.regex.matches(path) }
        val route = matching.firstOrNull { it.method == call.method }
            ?: throw if (matching.isEmpty()) ApiError(404, "Not found.", "not_found") else ApiError(405, "Method not allowed.", "method_not_allowed")
        call.params = route.regex.matchEntire(path)!!.groupValues.drop(1)
        if (!path.startsWith("api/app/")) state.requireSupportedVersion(call.header("X-App-Version"))
        state.sweep()
        if (route.access != Access.ANONYMOUS) {
            val user = state.authenticate(call.header("Authorization"))
            if (route.access != Access.USER && user.role == "MEMBER") throw ApiError(403, "You do not have permission to do this.", "permission_denied")
            if (route.access == Access.SUPER_ADMIN && user.role != "SUPER_ADMIN") throw ApiError(403, "Only the super admin can do this.", "permission_denied")
            call.user = user
        }
        return when (val result = route.handler(call)) {
            is Raw -> result
            is Ok -> envelope(200, true, result.message, result.data, null)
            else -> envelope(200, true, "OK", result ?: emptyMap<String, Any>(), null)
        }
    }

    private fun error(e: ApiError): Raw {
        val errors = LinkedHashMap<String, Any>()
        e.code?.let { errors["code"] = listOf(it) }
        errors.putAll(e.fields)
        return envelope(e.status, false, e.message ?: "Error", null, errors.ifEmpty { null })
    }

    private fun envelope(status: Int, success: Boolean, message: String, data: Any?, errors: Map<String, Any>?): Raw {
        val body = linkedMapOf<String, Any?>("success" to success, "message" to message)
        body["data"] = data?.let { gson.toJsonTree(it) }
        body["errors"] = errors?.let { gson.toJsonTree(it) }
        val tree = JsonObject().apply { body.forEach { (k, v) -> add(k, v as? JsonElement ?: gson.toJsonTree(v)) } }
        return Raw(gson.toJson(tree).toByteArray(), "application/json; charset=utf-8", status)
    }
}

/**
 * Entry point for the tests and the start: [start] serves a fresh state from stubs/seed.json on a
 * free loopback port (the same port for the whole JVM) and points the app's settings at it.
 */
object BackendStub {
    private var server: HttpServer? = null
    private var backend: Backend? = null

    /** The live state, for a test that cannot reach what it needs through the app. */
    val state: StubState get() = backend!!.state

    @Synchronized
    fun start(): String {
        // Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
        val http = server ?: thread(isDaemon = true) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
                createContext("/") { ex -> backend!!.handle(ex) }
                start()
            }
        }.run { join(); server!! }
        val port = http.address.port
        val baseUrl = "http://127.0.0.1:$port/"
        backend = Backend(StubState.fromSeed(baseUrl), baseUrl)
        System.setProperty("hawk.base_url", baseUrl)
        System.setProperty("hawk.apk_test_host", "127.0.0.1")
        System.setProperty("hawk.apk_test_port", port.toString())
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        backend = null
    }
}
