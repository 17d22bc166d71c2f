// Stand-in for the console's GraphQL server (https://console.example/api/graphql), which can't be had
// here: GraphQL over HTTP on 127.0.0.1, answering the app's operations by operationName from
// in-memory state seeded from console-data.json. Login sets a session cookie; every other operation
// acts for the session's user. Changes to a conversation are published on its realtime channel, as
// the real backend does. GET /uploads/<name> serves the images that PostImage took.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class ConsoleServer(private val realtime: RealtimeServer?, private val dataFile: File = File("stubs/server/console-data.json")) {

    class User(
        val id: String, var firstName: String, var lastName: String, var email: String, var phoneNumber: String,
        val password: String?, val merchantIds: List<String>, val avatarPath: String, val isAgent: Boolean,
        var oneSignalId: String?
    )

    class Topic(val id: String, val name: String)
    class QuickReply(val id: String, val title: String, val body: String)
    class Merchant(val id: String, val name: String, val topics: List<Topic>, val quickReplies: List<QuickReply>)
    class Message(val id: String, val authorId: String, val body: String, val sent: String, val attachmentPath: String?)

    class Conversation(
        val id: String, val merchantId: String, val guestId: String, var memberIds: List<String>,
        var topicIds: List<String>, var state: String, var archived: Boolean, var unread: Boolean, val type: String,
        val messages: MutableList<Message>
    )

    class State(val users: MutableList<User>, val merchants: List<Merchant>, val conversations: MutableList<Conversation>)

    private class GraphQLError(message: String) : Exception(message)

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessions = mutableMapOf<String, String>()
    private val uploads = mutableMapOf<String, ByteArray>()
    lateinit var state: State
        private set

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        reset()
        server.createContext("/") { exchange -> handle(exchange) }
    }

    /** Back to the data file's state, with no sessions and no uploads. */
    @Synchronized
    fun reset() {
        state = dataFile.reader().use { gson.fromJson(it, State::class.java) }
        sessions.clear()
        uploads.clear()
    }

    fun start(): ConsoleServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path.startsWith(UPLOADS)) {
            val bytes = synchronized(this) { uploads[path.removePrefix(UPLOADS)] }
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
            return
        }
        val answer = try {
            @Suppress("UNCHECKED_CAST")
            val request = gson.fromJson(exchange.requestBody.reader().readText(), Map::class.java) as Map<String, Any?>
            @Suppress("UNCHECKED_CAST")
            val variables = request["variables"] as Map<String, Any?>? ?: emptyMap()
            // The query text is never parsed: the answer is chosen by operationName alone and
            // carries every field the stub builds, whereas a GraphQL server executes the sent
            // document and returns only the fields it selects.
            val data = synchronized(this) { operate(request["operationName"] as String, variables, exchange) }
            mapOf("data" to data)
        } catch (e: GraphQLError) {
            mapOf("data" to null, "errors" to listOf(mapOf("message" to e.message)))
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun sessionUser(exchange: HttpExchange): User? {
        val token = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }
            .map { it.trim() }.firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter("=")
        return sessions[token]?.let { user(it) }
    }

    private fun operate(name: String, v: Map<String, Any?>, exchange: HttpExchange): Map<String, Any?> {
        if (name == "Login") {
            val user = state.users.firstOrNull { it.password != null && it.email == v["email"] && it.password == v["password"] }
                ?: throw GraphQLError("Invalid email or password")
            val token = UUID.randomUUID().toString()
            sessions[token] = user.id
            exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$token; path=/; HttpOnly")
            return mapOf("login" to obj("UserPayload", "user" to obj("User", "id" to user.id)))
        }
        val me = sessionUser(exchange)
        if (name == "MyAccount") {
            return mapOf("myAccount" to me?.let { account(it) })
        }
        if (me == null) throw GraphQLError("You need to sign in")
        val conversation by lazy { conversation(v["conversationId"] as String) }
        return when (name) {
            "GetUser" -> mapOf("user" to userJson(user(v["userId"] as String)))
            "GetMerchant" -> mapOf("merchant" to merchantJson(merchant(v["merchantId"] as String)))
            "GetConversations" -> {
                val merchant = merchant(v["merchantId"] as String)
                val archived = v["archived"] as Boolean?
                val page = state.conversations
                    .filter { it.merchantId == merchant.id && (archived == null || it.archived == archived) }
                    .sortedByDescending { it.messages.last().sent }
                    .drop((v["offset"] as Number? ?: 0).toInt())
                    .take((v["limit"] as Number? ?: Int.MAX_VALUE).toInt())
                mapOf("merchant" to obj("Merchant", "id" to merchant.id, "conversations" to page.map { conversationJson(it) }))
            }
            "GetConversation", "GetMessages" ->
                mapOf("conversation" to conversationJson(conversation(v["conversationId"] as String)))
            "PostMessage" -> {
                val author = if (v["asGuest"] == true) conversation.guestId else me.id
                mapOf("postMessage" to post(conversation, author, v["body"] as String, null))
            }
            "PostImage" -> {
                val url = v["imageUrl"] as String
                val name = UUID.randomUUID().toString() + "." + url.substringAfterLast('.', "jpg")
                uploads[name] = URL(url).openStream().use { it.readBytes() }
                mapOf("postImage" to post(conversation, me.id, "", UPLOADS + name))
            }
            "ArchiveConversation" -> {
                conversation.archived = v["archive"] as Boolean? ?: true
                changed(conversation, "archiveConversation")
            }
            "TransferConversation" -> {
                @Suppress("UNCHECKED_CAST")
                (v["topicIds"] as List<String>?)?.let { conversation.topicIds = it }
                @Suppress("UNCHECKED_CAST")
                (v["userIds"] as List<String>?)?.let { conversation.memberIds = it }
                changed(conversation, "transferConversation")
            }
            "EngageWithConversation" -> {
                conversation.state = "merchant_staff"
                if (me.id !in conversation.memberIds) conversation.memberIds = conversation.memberIds + me.id
                changed(conversation, "engageWithConversation")
            }
            "UpdateReadReceipt", "MarkConversationNotificationsAsRead" -> {
                if (v["clear"] != false) conversation.unread = false
                val field = name.replaceFirstChar { it.lowercase() }
                mapOf(field to obj("ConversationPayload", "conversation" to conversationJson(conversation)))
            }
            "UpdateUser" -> {
                val user = user(v["userId"] as String)
                @Suppress("UNCHECKED_CAST")
                val attributes = v["userAttributes"] as Map<String, String?>? ?: emptyMap()
                attributes["firstName"]?.let { user.firstName = it }
                attributes["lastName"]?.let { user.lastName = it }
                attributes["email"]?.let { user.email = it }
                attributes["phoneNumber"]?.let { user.phoneNumber = it }
                mapOf("updateUser" to obj("UserPayload", "user" to userJson(user)))
            }
            "UpdateOneSignalId" -> {
                me.oneSignalId = v["oneSignalId"] as String?
                mapOf("updateOneSignalId" to obj("UserPayload", "user" to userJson(me)))
            }
            else -> throw GraphQLError("Unknown operation $name")
        }
    }

    private fun post(conversation: Conversation, authorId: String, body: String, attachmentPath: String?): Map<String, Any?> {
        val sent = Instant.now().truncatedTo(ChronoUnit.MILLIS).toString()
        val message = Message(conversation.id + "-" + (conversation.messages.size + 1), authorId, body, sent, attachmentPath)
        conversation.messages.add(message)
        if (authorId == conversation.guestId) conversation.unread = true
        publish(conversation)
        return obj("MessagePayload", "message" to messageJson(message))
    }

    private fun changed(conversation: Conversation, field: String): Map<String, Any?> {
        publish(conversation)
        return mapOf(field to obj("ConversationPayload", "conversation" to conversationJson(conversation)))
    }

    private fun publish(conversation: Conversation) {
        realtime?.publish("private:${conversation.merchantId}:conversation:${conversation.id}", "updated", conversation.id)
    }

    private fun user(id: String) = state.users.firstOrNull { it.id == id } ?: throw GraphQLError("No user $id")
    private fun merchant(id: String) = state.merchants.firstOrNull { it.id == id } ?: throw GraphQLError("No merchant $id")
    private fun conversation(id: String) =
        state.conversations.firstOrNull { it.id == id } ?: throw GraphQLError("No conversation $id")

    private fun obj(typename: String, vararg fields: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf<String, Any?>("__typename" to typename).apply { putAll(fields) }

    private fun userJson(u: User) = obj(
        "User", "id" to u.id, "name" to "${u.firstName} ${u.lastName}".trim(), "firstName" to u.firstName,
        "lastName" to u.lastName, "email" to u.email, "merchantIds" to u.merchantIds, "avatarPath" to u.avatarPath,
        "isAgent" to u.isAgent, "isMerchant" to u.merchantIds.isNotEmpty(), "realtimeToken" to null,
        "phoneNumber" to u.phoneNumber
    )

    private fun account(u: User) = obj(
        "Account", "id" to u.id, "name" to "${u.firstName} ${u.lastName}", "firstName" to u.firstName,
        "lastName" to u.lastName, "email" to u.email, "avatarPath" to u.avatarPath,
        "merchants" to u.merchantIds.map { merchantJson(merchant(it)) }
    )

    private fun merchantJson(m: Merchant) = obj(
        "Merchant", "id" to m.id, "name" to m.name,
        "topics" to m.topics.map { obj("Topic", "id" to it.id, "name" to it.name) },
        "quickReplies" to m.quickReplies.map { obj("QuickReply", "id" to it.id, "title" to it.title, "body" to it.body) }
    )

    private fun messageJson(m: Message) = obj(
        "Message", "id" to m.id, "body" to m.body, "sent" to m.sent, "attachmentPath" to m.attachmentPath,
        "author" to userJson(user(m.authorId)), "aiResponse" to null
    )

    private fun conversationJson(c: Conversation): Map<String, Any?> {
        val merchant = merchant(c.merchantId)
        return obj(
            "Conversation", "id" to c.id, "type" to c.type, "archived" to c.archived,
            "lastMessageBody" to c.messages.last().body, "lastMessageCreatedAt" to c.messages.last().sent,
            "hasUnreadNotificationsForCurrentUser" to c.unread, "state" to c.state, "merchantId" to c.merchantId,
            "merchant" to obj("Merchant", "id" to c.merchantId),
            "topics" to merchant.topics.filter { it.id in c.topicIds }.map { obj("Topic", "id" to it.id, "name" to it.name) },
            "members" to c.memberIds.map { userJson(user(it)) }, "guest" to userJson(user(c.guestId)),
            "messages" to c.messages.map { messageJson(it) }
        )
    }

    companion object {
        const val COOKIE = "_console_session"
        private const val UPLOADS = "/uploads/"
    }
}
