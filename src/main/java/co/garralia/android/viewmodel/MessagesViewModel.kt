/*
 * Shows one conversation's messages and the other side's typing state, and sends messages, images
 * and read or engagement updates. Each update goes through the GraphQL client. After init sets the
 * conversation and merchant ids, fetch loads messages and starts a realtime channel on the first
 * successful response. Events on that channel re-run fetch. A timestamp filter passes only newer
 * messages to observers. Presence updates on the same channel carry the typing state both ways.
 */
package co.garralia.android.viewmodel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.garralia.android.Mutations.EngageWithConversationMutation
import co.garralia.android.Mutations.MarkConversationNotificationsAsReadMutation
import co.garralia.android.Mutations.PostImageMutation
import co.garralia.android.Mutations.PostMessageMutation
import co.garralia.android.Mutations.UpdateReadReceiptMutation
import co.garralia.android.Queries.GetMessagesQuery
import co.garralia.android.api.AblyClient
import co.garralia.android.api.ApiClient
import co.garralia.android.model.Message
import co.garralia.android.pref.Prefs
import co.garralia.android.util.Constants
import co.garralia.android.util.LoadingState
import co.garralia.android.util.ModelConverter
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.google.gson.reflect.TypeToken
import io.ably.lib.realtime.Channel
import io.ably.lib.realtime.CompletionListener
import io.ably.lib.realtime.Presence
import io.ably.lib.types.AblyException
import io.ably.lib.types.ErrorInfo
import io.ably.lib.types.PresenceMessage
import java.math.BigInteger
import java.security.SecureRandom
import org.joda.time.DateTime
import org.shagi.filepicker.ExtFile
import timber.log.Timber

/**
 * Observers read state only through the three LiveData getters; callbacks from the network and
 * channel threads write it with postValue.
 */
class MessagesViewModel : ViewModel() {

    private val loadingStateLiveData = MutableLiveData<LoadingState>()
    private val messagesLiveData = MutableLiveData<List<Message>>()
    private val typingLiveData = MutableLiveData<Boolean>()
    /**
     * Stays null until the first successful fetch calls subscribe, so startTyping, stopTyping and
     * unsubscribe do nothing before then.
     */
    private var messageChannel: Channel? = null
    /**
     * Both ids are lateinit, so calling any network method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var conversationId: String
    private lateinit var merchantId: String
    /**
     * Epoch millis of the newest message already posted; starting at 0 lets the first fetch pass
     * every message sent after 1970.
     */
    private var lastMessageTimeStamp: Long = 0

    fun getLoadingState(): LiveData<LoadingState> {
        return loadingStateLiveData
    }

    fun getMessages(): LiveData<List<Message>> {
        return messagesLiveData
    }

    fun getTyping(): LiveData<Boolean> {
        return typingLiveData
    }

    /**
     * The ids must be set before fetch runs, because fetch reads conversationId and subscribe
     * builds the channel name from merchantId.
     */
    fun init(conversationId: String, merchantId: String) {
        this.conversationId = conversationId
        this.merchantId = merchantId
        fetch()
    }

    /**
     * Re-runs the whole query; already delivered messages are dropped by the timestamp filter in
     * fetch, so repeated refreshes do not post duplicates.
     */
    fun refresh() {
        fetch()
    }

    /**
     * Safe to call before a channel exists, since the let block then does nothing.
     */
    fun unsubscribe() {
        try {
            // The steps run in order: leave presence, detach the channel, then remove the message
            // and presence listeners. An AblyException at any step skips the steps after it.
            messageChannel?.let { channel ->
                channel.presence.leave(null, object : CompletionListener {
                    override fun onSuccess() {

                    }

                    override fun onError(reason: ErrorInfo?) {

                    }
                })
                channel.detach()
                channel.unsubscribe()
                channel.presence.unsubscribe()
            }
        } catch (e: AblyException) {
            Timber.e(e)
        }
    }

    /**
     * Responses that carry GraphQL errors, or no messages field, are dropped without logging or a
     * state change; only transport failures reach the log.
     */
    private fun fetch() {
        ApiClient.apolloClient.query(
            GetMessagesQuery.builder()
                .conversationId(conversationId)
                .build()
        ).enqueue(object : ApolloCall.Callback<GetMessagesQuery.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<GetMessagesQuery.Data>) {
                if (!response.hasErrors()) {
                    response.data()?.conversation()?.messages()?.also {
                        // Responses that arrive together are taken one at a time.
                        synchronized(this@MessagesViewModel) {
                            // Subscribing waits for the first successful response. messageChannel
                            // is set as it starts, so later responses do not subscribe again.
                            if (this@MessagesViewModel.messageChannel == null) {
                                // This runs under the ViewModel lock, so concurrent responses
                                // cannot both see a null channel.
                                subscribe()
                            }
                            // Only keep messages newer than the last one already delivered
                            val messages = ModelConverter.convert<List<Message>>(
                                it, object : TypeToken<List<Message>>() {}.type
                            ).filter { (DateTime(it.sent).millis > lastMessageTimeStamp) }
                            // The cutoff becomes the time of the list's last element, not its
                            // maximum, so it assumes the query returns messages oldest first; in
                            // the example above it becomes 1500.
                            messages.lastOrNull()?.let { last ->
                                lastMessageTimeStamp = DateTime(last.sent).millis
                            }
                            // Observers receive only the new batch, not the full history, and only
                            // when it holds something: to them an empty list means clear. postValue
                            // is used because the callback may run off the main thread.
                            if (messages.isNotEmpty()) {
                                messagesLiveData.postValue(messages)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * A successful post only triggers refresh; the new message reaches observers through fetch and
     * its timestamp filter, not from this response.
     */
    fun postMessage(message: String) {
        ApiClient.apolloClient.mutate(
            PostMessageMutation
                .builder()
                .asGuest(false)
                .body(message)
                .conversationId(conversationId)
                .build()
        ).enqueue(object : ApolloCall.Callback<PostMessageMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            // Refresh runs only when both postMessage and its message are non-null.
            override fun onResponse(response: Response<PostMessageMutation.Data>) {
                if (response.hasErrors()) {
                    Timber.e(response.errors().toString())
                } else {
                    response.data()?.postMessage()?.let { data ->
                        data.message()?.let {
                            refresh()
                        }
                    }
                }
            }
        })
    }

    /**
     * Runs in three chained stages: upload to Firebase Storage, read the object's download URL,
     * then send that URL with PostImageMutation. Each stage starts only from the success listener
     * of the one before.
     */
    fun postImage(file: ExtFile) {
        val random = SecureRandom()
        // 130 random bits written in base 32 give a name of at most 26 characters; the object is
        // stored as that name plus the file's extension.
        val fileName = BigInteger(130, random).toString(32)
        val uri = Uri.fromFile(file.file)
        val storage = FirebaseStorage.getInstance()
        val ref = storage.reference
            .child("public_conversation_files")
            .child(fileName + "." + file.extension)
        val uploadTask = ref.putFile(uri)
        uploadTask.addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
            override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
                ref.downloadUrl.addOnSuccessListener(object : OnSuccessListener<Uri> {
                    override fun onSuccess(uri: Uri) {
                        ApiClient.apolloClient.mutate(
                            PostImageMutation
                                .builder()
                                .imageUrl(uri.toString())
                                .conversationId(conversationId).build()
                        ).enqueue(object : ApolloCall.Callback<PostImageMutation.Data>() {
                            override fun onFailure(e: ApolloException) {
                                Timber.e(e)
                            }

                            override fun onResponse(response: Response<PostImageMutation.Data>) {
                                if (response.hasErrors()) {
                                    Timber.e(response.errors().toString())
                                } else {
                                    // Refresh runs only when postImage in the response data is
                                    // non-null.
                                    response.data()?.postImage()
                                        ?.also {
                                            refresh()
                                        }
                                }
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Order: attach, listen for presence, listen for messages, then enter presence. messageChannel
     * is set right after channels.get, so if a later step throws AblyException the field stays set
     * and fetch never calls subscribe again.
     */
    private fun subscribe() {
        try {
            val channelName = "private:$merchantId:conversation:$conversationId"
            Timber.tag(Constants.ABLY).d("channel: %s", channelName)
            val channel = AblyClient.getClient().channels.get(channelName)
            messageChannel = channel
            channel.attach(object : CompletionListener {
                override fun onSuccess() {
                    Timber.tag(Constants.ABLY).d("on success")
                }

                override fun onError(reason: ErrorInfo?) {
                    Timber.tag(Constants.ABLY).d(reason?.toString())
                }
            })
            channel.presence.subscribe(object : Presence.PresenceListener {
                override fun onPresenceMessage(presenceMessage: PresenceMessage) {
                    Timber.tag(Constants.ABLY).d(presenceMessage.clientId + " " + presenceMessage.data?.toString())
                    // Presence events from this user's own client id are skipped, so local typing
                    // updates do not show as the other side typing.
                    if (presenceMessage.clientId != Prefs.getUserId()) {
                        // Presence data is compared as a string; any value other than TYPING or
                        // NOT_TYPING leaves the typing state unchanged.
                        if (presenceMessage.data?.toString() == Constants.TYPING) {
                            typingLiveData.postValue(true)
                        } else if (presenceMessage.data?.toString() == Constants.NOT_TYPING) {
                            typingLiveData.postValue(false)
                        }
                    }
                }
            })
            channel.subscribe(object : Channel.MessageListener {
                // Every channel message, whatever its name or content, just triggers refresh; the
                // payload is never read.
                override fun onMessage(message: io.ably.lib.types.Message) {
                    Timber.tag(Constants.ABLY).d(message.name)
                    refresh()
                }
            })
            // Entering with null data makes this client a presence member, which the later update
            // calls in startTyping and stopTyping rely on.
            channel.presence.enter(null, object : CompletionListener {
                override fun onSuccess() {
                    Timber.tag(Constants.ABLY).d("ably enter")
                }

                override fun onError(reason: ErrorInfo?) {
                    Timber.tag(Constants.ABLY).d(reason?.message)
                }
            })
        } catch (e: AblyException) {
            Timber.tag(Constants.ABLY).e(e)
        }
    }

    /**
     * The TYPING value sent here is the one the presence listener in subscribe maps to true on the
     * receiving side.
     */
    fun startTyping() {
        try {
            messageChannel?.presence?.update(Constants.TYPING, object : CompletionListener {
                override fun onSuccess() {

                }

                override fun onError(reason: ErrorInfo?) {
                    Timber.tag(Constants.ABLY).d(reason?.message)
                }
            })
        } catch (e: AblyException) {
            Timber.tag(Constants.ABLY).e(e)
        }
    }

    /**
     * Mirrors startTyping with NOT_TYPING; errors in the callback are ignored, while an
     * AblyException thrown by the call itself is logged.
     */
    fun stopTyping() {
        try {
            messageChannel?.presence?.update(Constants.NOT_TYPING, object : CompletionListener {
                override fun onSuccess() {

                }

                override fun onError(reason: ErrorInfo?) {

                }
            })
        } catch (e: AblyException) {
            Timber.tag(Constants.ABLY).e(e)
        }
    }

    /**
     * Only sends; the response is not read and no state changes, so callers get no sign of
     * success.
     */
    fun engageWithConversation() {
        ApiClient.apolloClient.mutate(
            EngageWithConversationMutation
                .builder()
                .conversationId(conversationId)
                .build()
        ).enqueue(object : ApolloCall.Callback<EngageWithConversationMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<EngageWithConversationMutation.Data>) {

            }
        })
    }

    /**
     * Sends a read receipt with clear set to true; like the mutations around it, only transport
     * failures are logged.
     */
    fun read() {
        ApiClient.apolloClient.mutate(
            UpdateReadReceiptMutation
                .builder()
                .clear(true)
                .conversationId(conversationId)
                .build()
        ).enqueue(object : ApolloCall.Callback<UpdateReadReceiptMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<UpdateReadReceiptMutation.Data>) {

            }
        })
    }

    /**
     * Only sends; the response is ignored, and a transport failure is only logged.
     */
    fun markNotificationAsRead() {
        ApiClient.apolloClient.mutate(
            MarkConversationNotificationsAsReadMutation
                .builder()
                .conversationId(conversationId)
                .build()
        ).enqueue(object : ApolloCall.Callback<MarkConversationNotificationsAsReadMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<MarkConversationNotificationsAsReadMutation.Data>) {

            }
        })
    }
}
