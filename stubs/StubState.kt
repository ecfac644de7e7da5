// Stand-in for the wallet backend: its in-memory state, seeded from stubs/seed.json, and the session rules.
package com.example.hawk_wallet.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class User(
    val id: Long, var name: String, val mobile: String, var password: String, val role: String,
    var verified: Boolean, var active: Boolean, val referrerId: Long?, val referralCode: String, val joined: Instant,
) {
    var tempPassword: String? = null
    var tempExpires: Instant? = null
    var failedLogins = 0
    var lockedUntil: Instant? = null
    var rejectionReason = ""
}

class Session(val id: Long, val userId: Long, var refresh: String, var lastSeen: Instant) { var revoked = false }
class Upload(val name: String, val type: String, val bytes: ByteArray)
class Provider(val id: Long, val code: String, val name: String, val business: Boolean)

class PayMethod(
    val id: Long, val userId: Long, val payout: Boolean, val provider: Provider, val label: String,
    val upi: String, val created: Instant, val qr: Upload?,
) {
    var isDefault = false
    var active = true
    var updated = created
}

class Offer(
    val id: Long, val amount: BigDecimal, val rate: BigDecimal, var quantity: Int?, val active: Boolean,
    val upi: String, val qr: Upload, val created: Instant,
) {
    val income: BigDecimal get() = amount.multiply(rate).divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
}

class Order(val id: Long, val userId: Long, val offer: Offer, val method: PayMethod, val claimed: Instant) {
    val reference = "HW%06d".format(id)
    val amount get() = offer.amount
    val income get() = offer.income
    val target: BigDecimal get() = offer.amount + offer.income
    var status = "PAYMENT_REQUIRED"
    var expires: Instant? = claimed.plus(30, ChronoUnit.MINUTES)
    var activated: Instant? = null
    var completed: Instant? = null
    var updated = claimed
    var intentToken: String? = null
}

class PayIn(val id: Long, val order: Order, val utr: String, val buyMethod: PayMethod, val submitted: Instant) {
    val amount get() = order.amount
    var status = "UNDER_REVIEW"
    var rejection = ""
    var reviewed: Instant? = null
    var reviewedBy: Long? = null
    var updated = submitted
}

class Payout(val id: Long, val order: Order, val amount: BigDecimal, val createdBy: Long, val created: Instant) {
    var status = "PENDING"
    var utr = ""
    var paidBy: Long? = null
    var paidAt: Instant? = null
    var reason = ""
    var updated = created
}

class Commission(
    val id: Long, val userId: Long, val amount: BigDecimal, val level: Int, val rate: BigDecimal,
    val source: User, val payIn: PayIn, val created: Instant,
)

class Conversation(val id: String, val member: User, val created: Instant) {
    var status = "OPEN"
    var closed: Instant? = null
    var assignee: Long? = null
    var memberRead = 0L
    var supportRead = 0L
}

class Message(val seq: Long, val conv: Conversation, val sender: User, val type: String, val text: String, val file: Upload?, val created: Instant) {
    val id get() = "msg-$seq"
    val fromMember get() = sender.id == conv.member.id
}

class Registration(
    val id: Long, val name: String, val mobile: String, val password: String, val code: String,
    val ip: String?, val submitted: Instant,
) {
    var status = "PENDING"
    var reviewed: Instant? = null
    var reviewedBy: Long? = null
    var reason = ""
    var createdUserId: Long? = null
}

class Recovery(val id: Long, val user: User, val requested: Instant, val ip: String?) {
    var status = "PENDING"
    var reviewed: Instant? = null
    var reviewedBy: Long? = null
    var method = ""
    var note = ""
    var reason = ""
    var completed: Instant? = null
    var tempExpires: Instant? = null
    var tempState: String? = null
}

class Audit(
    val id: Long, val action: String, val actor: User?, val targetType: String, val targetId: String,
    val created: Instant, val ip: String?, val meta: Map<String, Any?>,
)

class Release(val version: String, val notes: List<String>, val apk: ByteArray?) {
    val sha256: String? = apk?.let { b -> MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) } }
}

val IST: ZoneId = ZoneId.of("Asia/Kolkata")
const val ACCESS_TOKEN_SECONDS = 300L
const val IDLE_LIMIT_SECONDS = 30 * 60L
const val TEMP_PASSWORD_HOURS = 24L
const val CHANGE_TOKEN_SECONDS = 900

fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)
fun iso(t: Instant?): String? = t?.toString()
fun money(b: BigDecimal): String = b.setScale(2, RoundingMode.HALF_UP).toPlainString()
fun rate(b: BigDecimal): String = b.stripTrailingZeros().let { if (it.scale() < 1) it.setScale(1) else it }.toPlainString()
fun mask(mobile: String) = mobile.take(2) + "*".repeat((mobile.length - 4).coerceAtLeast(0)) + mobile.takeLast(2)
fun List<BigDecimal>.total(): BigDecimal = fold(BigDecimal.ZERO, BigDecimal::add)

/** Whether version [a] (N.N.N) is below [b]; null when either does not parse. */
fun versionBelow(a: String, b: String): Boolean? {
    fun parse(v: String) = v.trim().split('.').map { it.toIntOrNull() ?: return null }.takeIf { it.size == 3 }
    val x = parse(a) ?: return null
    val y = parse(b) ?: return null
    return x.zip(y).firstOrNull { it.first != it.second }?.let { it.first < it.second } ?: false
}

/** One page of [items] by the `page` / `page_size` query (1-based, default size 20). */
class Page<T>(items: List<T>, call: Call, defaultSize: Int = 20) {
    val page = (call.qInt("page") ?: 1).coerceAtLeast(1)
    val size = (call.qInt("page_size") ?: defaultSize).coerceIn(1, 100)
    val total = items.size
    val items = items.drop((page - 1) * size).take(size)
    val hasNext = page * size < total
}

class StubState(val baseUrl: String, val rates: Map<Int, BigDecimal>, val minimumVersion: String, val release: Release) {
    val users = mutableListOf<User>()
    val sessions = mutableListOf<Session>()
    val methods = mutableListOf<PayMethod>()
    val offers = mutableListOf<Offer>()
    val orders = mutableListOf<Order>()
    val payIns = mutableListOf<PayIn>()
    val payouts = mutableListOf<Payout>()
    val commissions = mutableListOf<Commission>()
    val conversations = mutableListOf<Conversation>()
    val messages = mutableListOf<Message>()
    val registrations = mutableListOf<Registration>()
    val recoveries = mutableListOf<Recovery>()
    val audits = mutableListOf<Audit>()
    val changeTokens = mutableMapOf<String, Pair<Long, Instant>>()
    /** Idempotency keys by scope: the request fingerprint and the id of what it made. */
    val idempotency = mutableMapOf<String, Pair<String, Long>>()
    val providers = listOf(
        Provider(1, "PHONEPE", "PhonePe", false), Provider(2, "GOOGLE_PAY", "Google Pay", false),
        Provider(3, "BHIM", "BHIM", false), Provider(4, "MOBIKWIK", "MobiKwik", false),
        Provider(5, "BHARATPE", "BharatPe", true), Provider(6, "PAYTM_BUSINESS", "Paytm Business", true),
        Provider(7, "PHONEPE_BUSINESS", "PhonePe Business", true),
    )
    private val counters = mutableMapOf<String, Long>()
    private val random = SecureRandom()
    private val signingKey = ByteArray(32).also(random::nextBytes)

    fun next(kind: String): Long = (counters[kind] ?: 0L).plus(1).also { counters[kind] = it }
    fun user(id: Long?) = users.firstOrNull { it.id == id }
    fun token(bytes: Int = 24): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    fun <T> idempotent(scope: String, key: String?, fingerprint: String, render: (Long) -> T, create: () -> Long): T {
        if (key.isNullOrBlank()) throw invalid("idempotency_key", "This field is required.")
        idempotency["$scope:$key"]?.let { (print, id) ->
            if (print != fingerprint) throw ApiError(409, "This request was already sent with different details.", "idempotency_key_conflict")
            return render(id)
        }
        val id = create()
        idempotency["$scope:$key"] = fingerprint to id
        return render(id)
    }

    fun audit(call: Call, action: String, targetType: String, targetId: Any, vararg meta: Pair<String, Any?>) {
        audits += Audit(next("audit"), action, call.user, targetType, targetId.toString(), now(), call.ip, mapOf(*meta))
    }

    // Sessions: access tokens are HS256 JWTs naming the session; refresh tokens are opaque and rotate.

    fun issueTokens(user: User, session: Session? = null): Map<String, String> {
        val s = session ?: Session(next("session"), user.id, "", now()).also { sessions += it }
        s.refresh = token(32)
        s.lastSeen = now()
        return mapOf("access" to accessToken(user, s), "refresh" to s.refresh)
    }

    private fun accessToken(user: User, s: Session): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val header = enc.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val exp = now().epochSecond + ACCESS_TOKEN_SECONDS
        val payload = enc.encodeToString("""{"sub":"${user.id}","sid":${s.id},"role":"${user.role}","exp":$exp,"jti":"${token(8)}"}""".toByteArray())
        return "$header.$payload." + enc.encodeToString(sign("$header.$payload"))
    }

    private fun sign(text: String) = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }.doFinal(text.toByteArray())

    fun authenticate(authorization: String?): User {
        val expired = ApiError(401, "Your session has expired. Please sign in again.", "token_not_valid")
        val jwt = authorization?.removePrefix("Bearer ")?.split('.')?.takeIf { it.size == 3 } ?: throw expired
        val signature = runCatching { Base64.getUrlDecoder().decode(jwt[2]) }.getOrNull() ?: throw expired
        if (!MessageDigest.isEqual(signature, sign("${jwt[0]}.${jwt[1]}"))) throw expired
        val claims = runCatching { JsonParser.parseString(Base64.getUrlDecoder().decode(jwt[1]).decodeToString()).asJsonObject }.getOrNull() ?: throw expired
        if (claims["exp"].asLong <= now().epochSecond) throw expired
        val session = sessions.firstOrNull { it.id == claims["sid"].asLong && !it.revoked } ?: throw expired
        val user = user(session.userId)?.takeIf { it.active } ?: throw expired
        session.lastSeen = now()
        return user
    }

    fun refresh(refresh: String?, idleSeconds: Long?): Map<String, String> {
        val session = sessions.firstOrNull { it.refresh == refresh && refresh != null }
            ?: throw ApiError(401, "Your session has expired. Please sign in again.", "token_not_valid")
        val idle = idleSeconds ?: (now().epochSecond - session.lastSeen.epochSecond)
        val user = user(session.userId)
        if (session.revoked || user == null || !user.active || idle >= IDLE_LIMIT_SECONDS) {
            session.revoked = true
            throw ApiError(401, "Your session has expired. Please sign in again.", if (idle >= IDLE_LIMIT_SECONDS) "session_idle_timeout" else "token_not_valid")
        }
        return issueTokens(user, session)
    }

    fun revokeSessions(userId: Long) = sessions.filter { it.userId == userId }.forEach { it.revoked = true }

    fun requireSupportedVersion(version: String?) {
        if (version != null && versionBelow(version, minimumVersion) == true) {
            throw ApiError(426, "This version of the app is no longer supported. Please update to continue.", "app_update_required")
        }
    }

    /** Time-driven changes: unpaid orders expire and give their offer slot back; temporary passwords lapse. */
    fun sweep() {
        val t = now()
        orders.filter { it.status == "PAYMENT_REQUIRED" && it.expires?.isBefore(t) == true }.forEach { order ->
            order.status = "EXPIRED"
            order.updated = t
            order.offer.quantity = order.offer.quantity?.plus(1)
        }
        recoveries.filter { it.status == "APPROVED" && it.tempExpires?.isBefore(t) == true }.forEach {
            it.status = "EXPIRED"
            it.tempState = "EXPIRED"
            it.user.tempPassword = null
        }
        recoveries.filter { it.status == "PENDING" && it.requested.plus(TEMP_PASSWORD_HOURS, ChronoUnit.HOURS).isBefore(t) }.forEach { it.status = "EXPIRED" }
    }

    /** Members under [user] by team level (1 = referred directly). */
    fun team(user: User): List<Pair<Int, User>> {
        val out = mutableListOf<Pair<Int, User>>()
        var level = listOf(user)
        var depth = 1
        while (level.isNotEmpty()) {
            level = users.filter { u -> level.any { it.id == u.referrerId } }
            out += level.map { depth to it }
            depth++
        }
        return out
    }

    fun remaining(order: Order): BigDecimal =
        order.target - payouts.filter { it.order == order && it.status != "CANCELLED" }.map { it.amount }.total()

    companion object {
        fun fromSeed(baseUrl: String): StubState {
            val seed = JsonParser.parseString(seedText()).asJsonObject
            val app = seed.getAsJsonObject("app")
            val latest = app["latest_version"].asString
            val state = StubState(
                baseUrl,
                seed.getAsJsonObject("commission_rates").entrySet().associate { it.key.toInt() to it.value.asBigDecimal },
                app["minimum_supported_version"].asString,
                Release(latest, app.getAsJsonArray("release_notes").map { it.asString }, ReleasePackage.build(latest)),
            )
            seed.getAsJsonArray("users").map { it.asJsonObject }.forEach { u ->
                state.users += User(
                    u["id"].asLong, u["name"].asString, u["mobile_number"].asString, u["password"].asString, u["role"].asString,
                    u.flag("is_verified"), u.flag("is_active"), u["referrer"]?.asLong,
                    u["referral_code"]?.asString ?: "HAWK${u["id"].asLong}", Instant.parse(u["date_joined"].asString),
                )
            }
            repeat(state.users.maxOf { it.id }.toInt()) { state.next("user") }
            seed.getAsJsonArray("registration_requests").map { it.asJsonObject }.forEach { r ->
                state.registrations += Registration(
                    state.next("registration"), r["name"].asString, r["mobile_number"].asString, r["password"].asString,
                    r["referral_code_submitted"].asString, r["request_ip"]?.asString, Instant.parse(r["submitted_at"].asString),
                )
            }
            return state
        }

        private fun JsonObject.flag(name: String) = get(name)?.asBoolean ?: true

        private fun seedText(): String =
            listOf(File("stubs/seed.json"), File(System.getProperty("basedir") ?: ".", "stubs/seed.json"))
                .firstOrNull { it.isFile }?.readText()
                ?: error("stubs/seed.json not found")
    }
}

/** The release package: a real APK for the app's package, made by Debian's aapt from a manifest. */
object ReleasePackage {
    private val built = mutableMapOf<String, ByteArray?>()

    fun versionCode(version: String) = version.split('.').map { it.toInt() }.let { (a, b, c) -> a * 10000 + b * 100 + c }

    @Synchronized
    fun build(version: String): ByteArray? = built.getOrPut(version) {
        val framework = File("/usr/share/android-framework-res/framework-res.apk")
        if (!File("/usr/bin/aapt").canExecute() || !framework.isFile) return@getOrPut null
        val dir = kotlin.io.path.createTempDirectory("hawk-release").toFile()
        File(dir, "AndroidManifest.xml").writeText(
            """<?xml version="1.0" encoding="utf-8"?>
            |<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.hawk_wallet"
            |    android:versionCode="${versionCode(version)}" android:versionName="$version">
            |    <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="34" />
            |    <application android:label="Hawk Wallet" />
            |</manifest>
            |""".trimMargin(),
        )
        val apk = File(dir, "hawk-wallet-$version.apk")
        val process = ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I", framework.path, "-F", apk.name)
            .directory(dir).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        if (process.waitFor() == 0 && apk.isFile) apk.readBytes().also { dir.deleteRecursively() } else null
    }
}
