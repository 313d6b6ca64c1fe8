/*
 * Stand-in for the maker's tracking server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the two calls of the app's ApiService from a fleet file (stubs/fleet.json).
 * Every answer is computed from the request and that file.
 */
package trackingserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class TrackingServer(fleetFile: File, port: Int = 0) {

    private class Vehicle(val vehicleId: Int, val vehicleNumber: String, val vehicleStatus: String)
    private class User(val userId: String, val vehicles: List<Vehicle>)
    private class Fleet(val users: List<User>)

    private val gson = Gson()
    private val fleet = gson.fromJson(fleetFile.readText(), Fleet::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Each request's query parameters, in the order they came. */
    val requests: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/webservice") { handle(it) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val (name, value) = (it.split("=", limit = 2) + "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        requests.add(query)
        val answer = when (query["action"]) {
            "getLiveTrackingData" -> liveTrackingData(query["userId"])
            "createShareLink" -> shareLink(query, "http://" + exchange.requestHeaders.getFirst("Host"))
            else -> null
        }
        val body = (if (answer == null) "" else gson.toJson(answer)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun liveTrackingData(userId: String?): Map<String, Any> {
        val user = fleet.users.firstOrNull { it.userId == userId } ?: return mapOf("message" to "Unknown user $userId")
        return mapOf("message" to "", "data" to user.vehicles)
    }

    private fun shareLink(query: Map<String, String>, origin: String): Map<String, Any> {
        val vehicleId = query["vehicleId"]
        val vehicle = fleet.users.flatMap { it.vehicles }.firstOrNull { it.vehicleId.toString() == vehicleId }
            ?: return mapOf("message" to "Vehicle $vehicleId not found")
        val validity = if (query["validityType"] == "1") "upcoming-stop" else "${query["minutes"]}m"
        val mobile = query["mobileNumber"].orEmpty()
        val email = query["email"].orEmpty()
        return mapOf(
            "message" to "",
            "data" to mapOf(
                "link" to "$origin/track/${vehicle.vehicleId}?validity=$validity",
                "smsStatus" to if (mobile.isEmpty()) "" else "Link for ${vehicle.vehicleNumber} sent by SMS to $mobile",
                "emailStatus" to if (email.isEmpty()) "" else "Link for ${vehicle.vehicleNumber} sent by email to $email"
            )
        )
    }
}
