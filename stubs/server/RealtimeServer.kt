// Stand-in for the Ably realtime service, which can't be reached here: a WebSocket server on
// 127.0.0.1 speaking the part of Ably's JSON protocol that the app's client uses. It connects
// clients, attaches and detaches channels, keeps each channel's presence set and relays presence
// changes (with the sender's clientId) to the channel's other clients, relays published messages to
// the channel's clients, acknowledges what clients send, sends heartbeats and closes.
package stubs.server

import com.google.gson.Gson

import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class RealtimeServer : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private class Client(val socket: WebSocket, val connectionId: String, val clientId: String?) {
        val channels = mutableSetOf<String>()
    }

    private class Member(val clientId: String?, val data: Any?, val id: String)

    /** Guards the clients and the presence sets (the server's own monitor is its stop's). */
    private val lock = Any()
    private val gson = Gson()
    private val clients = mutableMapOf<WebSocket, Client>()
    /** channel -> connectionId -> the member that connection entered. */
    private val presence = mutableMapOf<String, MutableMap<String, Member>>()
    private val started = CountDownLatch(1)
    private val heartbeats = Executors.newSingleThreadScheduledExecutor { Thread(it, "realtime-heartbeat").apply { isDaemon = true } }
    private var serial = 0L

    /** Starts listening and returns once the port is bound. */
    fun startAndWait(): RealtimeServer {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
        heartbeats.scheduleAtFixedRate({ heartbeat() }, 5, 5, TimeUnit.SECONDS)
        return this
    }

    override fun onStart() = started.countDown()

    override fun onOpen(socket: WebSocket, handshake: ClientHandshake) {
        val query = handshake.resourceDescriptor.substringAfter('?', "").split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // Only the clientId is read from the connection's query string, and any key or token in it
        // is not checked, unlike Ably, which refuses a connection without valid credentials.
        val client = Client(socket, UUID.randomUUID().toString().take(8), query["clientId"])
        synchronized(lock) { clients[socket] = client }
        // The connection key is made up from the connection id and is never read back, so a client
        // that reconnects with it gets a new connection rather than a resumed one as Ably would
        // give within connectionStateTtl.
        val key = client.connectionId + "!key"
        send(socket, mapOf(
            "action" to CONNECTED, "connectionId" to client.connectionId, "connectionKey" to key,
            "connectionDetails" to mapOf(
                "clientId" to client.clientId, "connectionKey" to key, "maxIdleInterval" to 15000,
                "connectionStateTtl" to 120000
            )
        ))
    }

    override fun onMessage(socket: WebSocket, message: String) = handle(socket, message)

    override fun onMessage(socket: WebSocket, message: ByteBuffer) = handle(socket, Charsets.UTF_8.decode(message).toString())

    /**
     * Each channel's presence member is removed and its leave sent as soon as the socket closes,
     * even when the close was abrupt, whereas Ably keeps an abruptly disconnected member for about
     * fifteen seconds before the leave.
     */
    override fun onClose(socket: WebSocket, code: Int, reason: String?, remote: Boolean) = synchronized(lock) {
        clients.remove(socket)?.let { client -> client.channels.forEach { leave(it, client) } } ?: Unit
    }

    override fun onError(socket: WebSocket?, ex: Exception) {}

    private fun handle(socket: WebSocket, text: String): Unit = synchronized(lock) {
        val client = clients[socket] ?: return@synchronized
        @Suppress("UNCHECKED_CAST")
        val message = gson.fromJson(text, Map::class.java) as Map<String, Any?>
        val channel = message["channel"] as String?
        when ((message["action"] as Number).toInt()) {
            HEARTBEAT -> send(socket, mapOf("action" to HEARTBEAT, "id" to message["id"]))
            ATTACH -> {
                client.channels.add(channel!!)
                val members = presence[channel].orEmpty()
                send(socket, mapOf("action" to ATTACHED, "channel" to channel, "flags" to if (members.isEmpty()) 0 else 1))
                if (members.isNotEmpty()) {
                    send(socket, mapOf("action" to SYNC, "channel" to channel, "channelSerial" to "x:",
                        "presence" to members.map { (connectionId, member) -> presenceJson(PRESENT, connectionId, member) }))
                }
            }
            DETACH -> {
                client.channels.remove(channel)
                leave(channel!!, client)
                send(socket, mapOf("action" to DETACHED, "channel" to channel))
            }
            PRESENCE -> {
                @Suppress("UNCHECKED_CAST")
                for (change in message["presence"] as List<Map<String, Any?>>) {
                    val action = (change["action"] as Number).toInt()
                    val member = Member(client.clientId, change["data"], nextId(client))
                    if (action == LEAVE) presence[channel]?.remove(client.connectionId)
                    else presence.getOrPut(channel!!) { mutableMapOf() }[client.connectionId] = member
                    broadcast(channel!!, { it !== client }, mapOf("action" to PRESENCE, "channel" to channel,
                        "presence" to listOf(presenceJson(action, client.connectionId, member))))
                }
                // Every presence and message request is acknowledged and none is refused with a
                // nack, unlike Ably, which nacks what it rejects, such as an operation the
                // client's capabilities do not allow.
                ack(client, message)
            }
            MESSAGE -> {
                @Suppress("UNCHECKED_CAST")
                val messages = (message["messages"] as List<Map<String, Any?>>).map { it + ("clientId" to client.clientId) }
                broadcast(channel!!, { true }, mapOf("action" to MESSAGE, "channel" to channel,
                    "connectionId" to client.connectionId, "messages" to messages))
                ack(client, message)
            }
            CLOSE -> {
                send(socket, mapOf("action" to CLOSED))
                socket.close()
            }
        }
    }

    /** Publishes a message on a channel to every client attached to it, as the service's REST publish does. */
    fun publish(channel: String, name: String, data: String): Unit = synchronized(lock) {
        val id = "server:" + serial++
        broadcast(channel, { true }, mapOf("action" to MESSAGE, "channel" to channel, "id" to id,
            "timestamp" to System.currentTimeMillis(), "messages" to listOf(mapOf("id" to "$id:0", "name" to name, "data" to data))))
    }

    /** How many clients are attached to the channel. */
    fun attached(channel: String): Int = synchronized(lock) { clients.values.count { channel in it.channels } }

    private fun leave(channel: String, client: Client) {
        val member = presence[channel]?.remove(client.connectionId) ?: return
        broadcast(channel, { it !== client }, mapOf("action" to PRESENCE, "channel" to channel,
            "presence" to listOf(presenceJson(LEAVE, client.connectionId, Member(member.clientId, member.data, nextId(client))))))
    }

    private fun nextId(client: Client) = client.connectionId + ":" + serial++ + ":0"

    private fun presenceJson(action: Int, connectionId: String, member: Member) = mapOf(
        "action" to action, "clientId" to member.clientId, "connectionId" to connectionId, "id" to member.id,
        "timestamp" to System.currentTimeMillis(), "data" to member.data
    )

    private fun ack(client: Client, message: Map<String, Any?>) =
        send(client.socket, mapOf("action" to ACK, "msgSerial" to message["msgSerial"], "count" to 1))

    private fun broadcast(channel: String, to: (Client) -> Boolean, message: Map<String, Any?>) =
        clients.values.filter { channel in it.channels && to(it) }.forEach { send(it.socket, message) }

    private fun heartbeat() = synchronized(lock) { clients.keys.forEach { send(it, mapOf("action" to HEARTBEAT)) } }

    private fun send(socket: WebSocket, message: Map<String, Any?>) {
        if (socket.isOpen) socket.send(gson.toJson(message))
    }

    private companion object {
        const val HEARTBEAT = 0
        const val ACK = 1
        const val CONNECTED = 4
        const val CLOSE = 7
        const val CLOSED = 8
        const val ATTACH = 10
        const val ATTACHED = 11
        const val DETACH = 12
        const val DETACHED = 13
        const val PRESENCE = 14
        const val MESSAGE = 15
        const val SYNC = 16
        const val PRESENT = 1
        const val LEAVE = 3
    }
}
