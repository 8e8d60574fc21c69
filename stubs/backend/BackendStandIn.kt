/*
 * Stand-in for the app's backend API (the server behind com.valrimex.app.retrofit.APIService), which
 * can't be reached here. A small HTTP server on 127.0.0.1 (ephemeral port) with in-memory state read
 * from a JSON data file (system property backend.data, default stubs/backend/data.json). It delivers
 * verification codes as an SMS gateway would: printed and recorded in sentSms. Tokens travel raw in
 * the Authorization header, as FLARequestRetrier sets them; unknown or expired ones get 401.
 */
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object BackendStandIn {

    private const val ACCESS_TTL_MS = 60 * 60 * 1000L
    private const val REFRESH_TTL_MS = 30 * 24 * 60 * 60 * 1000L
    private const val CODE_TTL_MS = 10 * 60 * 1000L
    private const val MAX_FAILED_PROMO_TRIES = 5

    private class Reply(val status: Int, val body: ByteArray?, val type: String = "application/json; charset=utf-8")
    private class Code(val code: String, val expiresAt: Long)

    private val gson = Gson()
    private val random = SecureRandom()
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var base = ""

    private var data = DataFile()
    private var beta = JsonObject()
    private val devices = mutableListOf<DeviceRec>()
    private val users = linkedMapOf<Int, UserRec>()
    private val tokens = hashMapOf<String, TokenRec>()
    private val codes = hashMapOf<String, Code>()
    /** New phone number -> id of the user who asked to change to it. */
    private val pendingPhones = hashMapOf<String, Int>()
    private val rents = mutableListOf<RentRec>()
    private val sms = mutableListOf<Pair<String, String>>()

    /** Every SMS sent, as phone -> message, oldest first. */
    val sentSms: List<Pair<String, String>> get() = synchronized(this) { sms.toList() }

    /** Starts the server on a free port with fresh state; returns the base URL (path "/"). */
    @Synchronized fun start(): String {
        server?.let { return base }
        reset()
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        httpServer.executor = executor
        httpServer.createContext("/") { handle(it) }
        httpServer.start()
        server = httpServer
        base = "http://127.0.0.1:${httpServer.address.port}/"
        return base
    }

    @Synchronized fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** Fresh in-memory state from the data file. */
    @Synchronized fun reset() {
        val path = System.getProperty("backend.data") ?: "stubs/backend/data.json"
        data = File(path).reader(Charsets.UTF_8).use { gson.fromJson(it, DataFile::class.java) }
        beta = data.betaStatus?.deepCopy() ?: JsonObject()
        devices.clear()
        data.devices.forEach { devices.add(gson.fromJson(gson.toJson(it), DeviceRec::class.java)) }
        listOf(users, tokens, codes, pendingPhones).forEach { it.clear() }
        rents.clear()
        sms.clear()
    }

    // ---- accessors for tests ----

    /** Sets what GET /beta/status answers, e.g. ("OFF", "Back soon"). */
    @Synchronized fun setBetaStatus(status: String, message: String?) {
        beta = JsonObject().apply { addProperty("status", status); addProperty("message", message) }
    }

    /** Registers a user with phone (e.g. "+436641234567") directly and logs it in. */
    @Synchronized fun registerUser(phone: String, paymentProviderRegistered: Boolean = false, termsAccepted: Boolean = false): Session {
        val user = findOrCreateUser(phone)
        user.paymentProviderRegistered = paymentProviderRegistered
        if (termsAccepted) data.terms.flatMap { it.items }.filter { str(it, "type") != "PROMO" }
            .forEach { user.acceptedTerms.add(str(it, "id")!!) }
        return issueTokens(user.id)
    }

    @Synchronized fun user(id: Int): UserRec? = users[id]
    @Synchronized fun device(qrCode: String): DeviceRec? = devices.find { it.qrCode == qrCode }
    /** The code last sent to phone and not used yet. */
    @Synchronized fun lastCode(phone: String): String? = codes[phone]?.code

    /** Lets the user's access tokens (or refresh tokens) expire now. */
    @Synchronized fun expireTokens(userId: Int, refreshTokens: Boolean = false) {
        tokens.values.filter { it.userId == userId && it.refresh == refreshTokens }.forEach { it.expiresAt = 0 }
    }

    /** Adds count finished rents to the user's history, one every 5 hours back from now, on the data's vehicles. */
    @Synchronized fun addFinishedRents(userId: Int, count: Int) {
        val now = now()
        repeat(count) { i ->
            val start = now.minusHours(5L * (i + 1))
            rents.add(RentRec((rents.maxOfOrNull { it.id } ?: 0) + 1, userId, devices[i % devices.size], "RIDE", start).apply {
                end = start.plusMinutes(8L + i % 10)
            })
        }
    }

    // ---- HTTP plumbing ----

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: ApiError) {
            error(e.status, e.message ?: "")
        } catch (e: Exception) {
            if (e is IllegalStateException || e is com.google.gson.JsonParseException || e is NumberFormatException) {
                error(400, "Malformed request: ${e.message}")
            } else {
                e.printStackTrace()
                error(500, e.toString())
            }
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.use { it.write(reply.body) }
        }
        ex.close()
    }

    private fun json(body: Any?, status: Int = 200) = Reply(status, gson.toJson(body).toByteArray(Charsets.UTF_8))
    private fun empty(status: Int = 200) = Reply(status, null)
    private fun html(text: String) = Reply(200, "<html><body>$text</body></html>".toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
    private fun error(status: Int, message: String) = json(linkedMapOf(
        "status" to status, "error" to (REASONS[status] ?: "Error"), "message" to message), status)

    private val REASONS = mapOf(400 to "Bad Request", 401 to "Unauthorized", 403 to "Forbidden", 404 to "Not Found",
        409 to "Conflict", 410 to "Gone", 412 to "Precondition Failed", 429 to "Too Many Requests",
        451 to "Unavailable For Legal Reasons", 500 to "Internal Server Error")

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.path.trim('/')
        val seg = path.split('/')
        val params = query(ex)
        return when {
            method == "GET" && path == "beta/status" -> json(beta)
            method == "POST" && path == "verification/phone/start" -> { sendCode(phoneOf(body(ex))); empty() }
            method == "POST" && path == "signup/phone" -> signUp(body(ex))
            method == "POST" && path == "login/refresh" -> refresh(body(ex))
            method == "POST" && path == "verification/phone/verify" -> verifyPhone(body(ex))
            method == "GET" && path == "termsconditions/tac/get" -> terms(params)
            method == "POST" && path == "termsconditions/tac/accept" -> acceptTerms(auth(ex), body(ex))
            method == "POST" && path == "payments/add" -> addPayment(auth(ex), body(ex))
            method == "GET" && path == "devices" -> auth(ex).let { user ->
                val list = devices.filter { inRect(params, it.latitude, it.longitude) && (it.rentedBy == null || it.rentedBy == user.id) }
                json(linkedMapOf("devices" to list, "total" to list.size))
            }
            method == "GET" && seg.size == 2 && seg[0] == "devices" -> { auth(ex); json(device(seg[1]) ?: throw ApiError(404, "No vehicle with code ${seg[1]}")) }
            method == "GET" && path == "areas" -> { auth(ex); areas(params) }
            method == "GET" && path == "zones" -> { auth(ex); zones() }
            method == "POST" && path == "rents/start" -> startRent(auth(ex), body(ex))
            method == "POST" && seg.size == 3 && seg[0] == "rents" && seg[2] == "end" -> endRent(auth(ex), seg[1])
            method == "GET" && path == "rents/active" -> auth(ex).let { user ->
                val list = rents.filter { it.userId == user.id && it.end == null }.map { rentJson(it) }
                json(linkedMapOf("rents" to list, "total" to list.size))
            }
            method == "GET" && path == "rents" -> finishedRents(auth(ex), params)
            seg.size in 2..3 && seg[0] == "users" -> userCall(method, ownUser(ex, seg[1]), seg.getOrNull(2), ex)
            method == "GET" && path == "promo-codes" -> json(auth(ex).promotions)
            method == "POST" && path == "promo-codes/activations" -> activatePromo(auth(ex), body(ex))
            method == "GET" && seg.size == 2 && seg[0] == "zone-icons" -> zoneIcon(path)
            method == "GET" && seg.size == 2 && seg[0] == "invoices" -> invoice(seg[1])
            method == "GET" && seg.size == 2 && seg[0] == "legal" -> legal(seg[1])
            else -> throw ApiError(404, "No endpoint $method /$path")
        }
    }

    private fun body(ex: HttpExchange): JsonObject =
        JsonParser.parseString(ex.requestBody.reader(Charsets.UTF_8).readText()).asJsonObject

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun str(o: JsonObject, key: String): String? = o.get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun dbl(params: Map<String, String>, key: String): Double =
        params[key]?.toDoubleOrNull() ?: throw ApiError(400, "Query value $key missing")
    private fun now(): LocalDateTime = LocalDateTime.now().withNano(0)
    private fun link(relative: String?) = relative?.let { if (it.startsWith("http")) it else base + it.trimStart('/') }

    // ---- authentication ----

    private fun newToken(prefix: String) = prefix + (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

    private fun issueTokens(userId: Int): Session {
        val session = Session(userId, newToken("at-"), newToken("rt-"))
        tokens[session.accessToken] = TokenRec(userId, false, System.currentTimeMillis() + ACCESS_TTL_MS)
        tokens[session.refreshToken] = TokenRec(userId, true, System.currentTimeMillis() + REFRESH_TTL_MS)
        return session
    }

    private fun validToken(token: String?, refresh: Boolean): TokenRec? =
        tokens[token ?: ""]?.takeIf { it.refresh == refresh && it.expiresAt > System.currentTimeMillis() && users.containsKey(it.userId) }

    /** The user of the raw access token in the Authorization header ("Bearer " is tolerated), or 401. */
    private fun auth(ex: HttpExchange): UserRec {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val rec = validToken(token, false) ?: throw ApiError(401, "Invalid or expired access token")
        return users.getValue(rec.userId)
    }

    private fun ownUser(ex: HttpExchange, id: String): UserRec =
        auth(ex).also { if (id.toIntOrNull() != it.id) throw ApiError(403, "Access to user $id denied") }

    /** "+" country code and national number, digits only, without the national leading 0. */
    private fun phoneOf(request: JsonObject): String {
        val prefix = str(request, "phoneCountryCode")?.filter { it.isDigit() } ?: ""
        val number = str(request, "phoneNumber")?.filter { it.isDigit() }?.trimStart('0') ?: ""
        if (prefix.isEmpty() || number.length < 4 || prefix.length + number.length > 15) throw ApiError(400, "Invalid phone number")
        return "+$prefix$number"
    }

    private fun sendCode(phone: String) {
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[phone] = Code(code, System.currentTimeMillis() + CODE_TTL_MS)
        sms.add(phone to "code $code")
        println("SMS to $phone: code $code")
    }

    private fun checkCode(phone: String, request: JsonObject) {
        val code = codes[phone]
        if (code == null || code.expiresAt < System.currentTimeMillis() || code.code != str(request, "token")?.trim()) {
            throw ApiError(400, "Invalid or expired verification code")
        }
        codes.remove(phone)
    }

    private fun findOrCreateUser(phone: String): UserRec =
        users.values.find { it.phone == phone } ?: UserRec((users.keys.maxOrNull() ?: 0) + 1, phone).also { users[it.id] = it }

    private fun signUp(request: JsonObject): Reply {
        val phone = phoneOf(request)
        checkCode(phone, request)
        val user = findOrCreateUser(phone)
        return json(userJson(user, issueTokens(user.id)))
    }

    /** Rotates the tokens: the refresh token used is spent. */
    private fun refresh(request: JsonObject): Reply {
        val token = str(request, "refreshToken")
        val rec = validToken(token, true) ?: throw ApiError(401, "Invalid or expired refresh token")
        tokens.remove(token)
        val session = issueTokens(rec.userId)
        return json(linkedMapOf("userId" to session.userId, "accessToken" to session.accessToken, "refreshToken" to session.refreshToken))
    }

    /** Ends a phone change begun by POST /users/{id}/phone: the code sent to the new phone moves the user to it. */
    private fun verifyPhone(request: JsonObject): Reply {
        val phone = phoneOf(request)
        checkCode(phone, request)
        val user = pendingPhones.remove(phone)?.let { users[it] } ?: throw ApiError(404, "No phone change pending for $phone")
        user.phone = phone
        return json(userJson(user))
    }

    // ---- users ----

    fun userJson(user: UserRec, session: Session? = null): Map<String, Any?> {
        val done = rents.filter { it.userId == user.id && it.end != null }
        val seconds = done.sumOf { Duration.between(it.start, it.end).seconds }
        val spent = done.sumOf { cost(it) } / 100.0
        val statistic = listOf(
            linkedMapOf("unit" to "Rides", "value" to done.size.toString(), "measurement" to ""),
            linkedMapOf("unit" to "Time", "value" to (seconds / 60).toString(), "measurement" to "min"),
            linkedMapOf("unit" to "Spent", "value" to String.format(Locale.US, "%.2f", spent), "measurement" to "EUR"))
        return linkedMapOf("id" to user.id, "uuid" to user.uuid, "address" to user.addresses, "firstName" to user.firstName,
            "lastName" to user.lastName, "email" to user.email, "emailVerified" to user.emailVerified, "phoneMobile" to user.phone,
            "phoneMobileVerified" to true, "birthday" to user.birthday, "language" to user.language,
            "paymentProviderRegistered" to user.paymentProviderRegistered, "statistic" to statistic.takeIf { done.isNotEmpty() },
            "accessToken" to session?.accessToken, "refreshToken" to session?.refreshToken)
    }

    private fun userCall(method: String, user: UserRec, what: String?, ex: HttpExchange): Reply {
        when {
            method == "GET" && what == null -> {}
            method == "PUT" && what == null -> body(ex).let { request ->
                str(request, "firstName")?.let { user.firstName = it }
                str(request, "lastName")?.let { user.lastName = it }
                str(request, "birthday")?.let { user.birthday = it }
                str(request, "language")?.let { user.language = it }
            }
            method == "POST" && what == "email" -> {
                val email = str(body(ex), "email")?.trim() ?: ""
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw ApiError(400, "Invalid email address")
                if (email != user.email) user.emailVerified = false
                user.email = email
            }
            method == "POST" && what == "address" -> {
                val address = body(ex)
                user.addresses.removeAll { str(it, "addressType") == str(address, "addressType") }
                user.addresses.add(address)
            }
            method == "POST" && what == "phone" -> {
                val phone = phoneOf(body(ex))
                if (users.values.any { it.phone == phone && it.id != user.id }) throw ApiError(409, "Phone number already in use")
                pendingPhones[phone] = user.id
                sendCode(phone)
            }
            else -> throw ApiError(404, "No endpoint $method /users/${user.id}/${what ?: ""}")
        }
        return json(userJson(user))
    }

    // ---- terms ----

    private fun termsItems() = data.terms.flatMap { it.items }

    private fun terms(params: Map<String, String>): Reply {
        val sets = data.terms.filter { it.country.equals(params["country"], true) }
        val set = sets.find { it.locale.equals(params["locale"], true) } ?: sets.find { it.locale == "EN" } ?: sets.firstOrNull()
            ?: throw ApiError(404, "No terms for country ${params["country"]}")
        val items = set.items.map { it.deepCopy().apply { addProperty("url", link(str(it, "url"))) } }
        return json(linkedMapOf("termsConditonsDtoList" to items))
    }

    private fun acceptTerms(user: UserRec, request: JsonObject): Reply {
        val ids = request.getAsJsonArray("termsConditionsIds")?.map { it.asString } ?: throw ApiError(400, "termsConditionsIds missing")
        val known = termsItems().mapNotNull { str(it, "id") }
        ids.find { it !in known }?.let { throw ApiError(400, "Unknown terms id $it") }
        user.acceptedTerms.addAll(ids)
        return empty()
    }

    private fun legal(id: String): Reply {
        val item = termsItems().find { str(it, "id") == id } ?: throw ApiError(404, "No document $id")
        return html("<h1>${str(item, "type")}</h1><p>Document $id.</p>")
    }

    // ---- payments ----

    private fun addPayment(user: UserRec, request: JsonObject): Reply {
        val token = str(request, "paymentTokenId")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "paymentTokenId missing")
        if (request.get("userId")?.asInt != user.id) throw ApiError(403, "Payment option for another user")
        if (!user.usedPaymentTokens.add(token)) throw ApiError(409, "Payment token already used")
        val primary = request.get("primary")?.asBoolean ?: false
        if (primary) user.paymentOptions.forEach { it["primary"] = false }
        user.paymentOptions.add(linkedMapOf("id" to user.usedPaymentTokens.size, "primary" to primary))
        user.paymentProviderRegistered = true
        return json(linkedMapOf("userPaymentOptions" to user.paymentOptions))
    }

    // ---- map ----

    /** The rectangle is read as the API names it: top-left (north, west) and bottom-right (south, east) corners. */
    private fun inRect(params: Map<String, String>, lat: Double?, lon: Double?): Boolean {
        if (lat == null || lon == null) return false
        return lat in dbl(params, "latitudeBottomRight")..dbl(params, "latitudeTopLeft") &&
            lon in dbl(params, "longitudeTopLeft")..dbl(params, "longitudeBottomRight")
    }

    /** Areas whose bounding box overlaps the rectangle (so also those with a vertex in it). */
    private fun areas(params: Map<String, String>): Reply {
        val north = dbl(params, "latitudeTopLeft")
        val south = dbl(params, "latitudeBottomRight")
        val west = dbl(params, "longitudeTopLeft")
        val east = dbl(params, "longitudeBottomRight")
        val list = data.areas.filter { area ->
            val vertices = area.getAsJsonArray("vertices")?.map { it.asJsonObject } ?: listOf()
            val lats = vertices.map { it.get("latitude").asDouble }
            val lons = vertices.map { it.get("longitude").asDouble }
            vertices.isNotEmpty() && lats.minOf { it } <= north && lats.maxOf { it } >= south &&
                lons.minOf { it } <= east && lons.maxOf { it } >= west
        }
        return json(linkedMapOf("total" to list.size, "areas" to list))
    }

    private fun zones(): Reply {
        val list = data.zones.map { it.deepCopy().apply { addProperty("imageLink", link(str(it, "imageLink"))) } }
        return json(linkedMapOf("total" to list.size, "zones" to list))
    }

    /** A zone icon: a disc in a colour of its own for each icon named by a zone. */
    private fun zoneIcon(path: String): Reply {
        if (data.zones.none { str(it, "imageLink")?.trimStart('/') == path }) throw ApiError(404, "No icon $path")
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            color = Color.getHSBColor((path.hashCode() and 0xff) / 255f, 0.8f, 0.8f)
            fillOval(2, 2, 44, 44)
            dispose()
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Reply(200, out.toByteArray(), "image/png")
    }

    // ---- rents ----

    /** initPrice plus price for each started priceTime (seconds) of the ride, in cents. */
    private fun cost(rent: RentRec): Int {
        val seconds = Duration.between(rent.start, rent.end ?: now()).seconds
        val unit = (rent.device.priceTime ?: 60).coerceAtLeast(1)
        return (rent.device.initPrice ?: 0) + (rent.device.price ?: 0) * ((seconds + unit - 1) / unit).toInt()
    }

    private fun rentJson(rent: RentRec): Map<String, Any?> {
        val seconds = Duration.between(rent.start, rent.end ?: now()).seconds.toInt()
        val running = rent.end == null
        val phase = linkedMapOf("id" to rent.id, "startTime" to time.format(rent.start), "endTime" to rent.end?.let { time.format(it) },
            "price" to cost(rent), "duration" to seconds, "phase" to rent.phase, "running" to running)
        return linkedMapOf("id" to rent.id, "startTime" to time.format(rent.start), "endTime" to rent.end?.let { time.format(it) },
            "totalCost" to cost(rent), "currency" to rent.device.currency, "duration" to seconds, "rentPhases" to listOf(phase),
            "qrCode" to rent.device.qrCode, "deviceName" to rent.device.name, "deviceClassType" to rent.device.type,
            "running" to running, "invoice" to if (running) null else base + "invoices/${rent.id}")
    }

    private fun startRent(user: UserRec, request: JsonObject): Reply {
        val terms = termsItems().filter { str(it, "type") == "TERMS" }.mapNotNull { str(it, "id") }
        if (user.acceptedTerms.none { it in terms }) throw ApiError(451, "The terms of use have not been accepted")
        if (!user.paymentProviderRegistered) throw ApiError(412, "No payment method registered")
        val qr = str(request, "qrCode") ?: throw ApiError(400, "qrCode missing")
        val device = device(qr) ?: throw ApiError(404, "No vehicle with code $qr")
        val phase = str(request, "rentPhase")
        if (phase !in listOf("RESERVATION", "RIDE", "PARK")) throw ApiError(400, "Unknown rent phase $phase")
        if (rents.any { it.userId == user.id && it.end == null }) throw ApiError(409, "A rent is already running")
        if (device.rentedBy != null) throw ApiError(409, "Vehicle $qr is not available")
        device.rentedBy = user.id
        device.state = "RENTED"
        device.locked = false
        val rent = RentRec((rents.maxOfOrNull { it.id } ?: 0) + 1, user.id, device, phase!!, now())
        rents.add(rent)
        return json(rentJson(rent))
    }

    private fun endRent(user: UserRec, id: String): Reply {
        val rent = rents.find { it.id.toString() == id && it.userId == user.id } ?: throw ApiError(404, "No rent $id")
        if (rent.end != null) throw ApiError(409, "Rent $id has already ended")
        rent.end = now()
        rent.device.apply { rentedBy = null; state = "AVAILABLE"; locked = true }
        return json(rentJson(rent))
    }

    private fun finishedRents(user: UserRec, params: Map<String, String>): Reply {
        val page = params["page"]?.toIntOrNull() ?: 0
        val size = params["size"]?.toIntOrNull() ?: 15
        if (page < 0 || size < 1) throw ApiError(400, "Invalid page or size")
        val done = rents.filter { it.userId == user.id && it.end != null }.sortedByDescending { it.start }
        val slice = done.drop(page * size).take(size).map { rentJson(it) }
        return json(linkedMapOf("rents" to slice, "total" to done.size))
    }

    private fun invoice(id: String): Reply {
        val rent = rents.find { it.id.toString() == id && it.end != null } ?: throw ApiError(404, "No invoice $id")
        return html("<h1>Invoice $id</h1><p>${rent.device.name}: ${time.format(rent.start)} - ${time.format(rent.end)}, " +
            String.format(Locale.US, "%.2f %s", cost(rent) / 100.0, rent.device.currency) + "</p>")
    }

    // ---- promotions ----

    private fun activatePromo(user: UserRec, request: JsonObject): Reply {
        if (user.failedPromoTries >= MAX_FAILED_PROMO_TRIES) throw ApiError(429, "Too many failed attempts")
        try {
            val code = str(request, "code")?.trim()?.uppercase(Locale.ROOT) ?: ""
            val def = data.promoCodes.find { it.code.equals(code, true) } ?: throw ApiError(404, "Unknown promotion code")
            if (def.validTo != null && LocalDateTime.parse(def.validTo, time).isBefore(now())) throw ApiError(410, "Promotion code expired")
            if (def.used || user.promotions.any { it["code"] == def.code }) throw ApiError(409, "Promotion code already used")
            user.promotions.add(linkedMapOf("code" to def.code, "validFrom" to def.validFrom, "validTo" to def.validTo,
                "codeType" to def.codeType, "totalValue" to def.totalValue, "remainingValue" to def.totalValue, "maxUsage" to def.maxUsage))
            return empty()
        } catch (e: ApiError) {
            user.failedPromoTries++
            throw e
        }
    }
}
