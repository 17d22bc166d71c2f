/*
 * Serves conversation lists and single conversations for one merchant, and keeps them current
 * through Ably channels. getConversations, next and refresh page through GetConversationsQuery
 * using page and limit. Each loaded conversation gets passed to subscribe, unless the list is
 * archived or it already has a channel. subscribe attaches a per-conversation channel and records
 * it in channelConversationIdMap once the attach succeeds. A message on a recorded channel runs
 * fetchOne for that conversation, which posts it to both the single-conversation stream and the
 * update stream. transfer and archive also end in fetchOne, and unsubscribe detaches every
 * recorded channel and empties the map.
 */
package co.garralia.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.garralia.android.Mutations.ArchiveConversationMutation
import co.garralia.android.Mutations.TransferConversationMutation
import co.garralia.android.Queries.GetConversationQuery
import co.garralia.android.Queries.GetConversationsQuery
import co.garralia.android.api.AblyClient
import co.garralia.android.api.ApiClient
import co.garralia.android.model.Conversation
import co.garralia.android.util.Constants
import co.garralia.android.util.ModelConverter

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.google.gson.reflect.TypeToken

import io.ably.lib.realtime.Channel
import io.ably.lib.realtime.CompletionListener
import io.ably.lib.types.AblyException
import io.ably.lib.types.ErrorInfo
import io.ably.lib.types.Message

import timber.log.Timber

class ConversationsViewModel : ViewModel() {

    /**
     * fetchAll and subscribe read this, so getConversations or getConversation must run first;
     * otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var merchantId: String
    private var archived: Boolean = false
    private val conversationsLiveData = MutableLiveData<List<Conversation>>()
    private val conversationUpdateLiveData = MutableLiveData<Conversation>()
    private val conversationLiveData = MutableLiveData<Conversation>()


    /**
     * Page numbers start at 1; fetchAll turns the page into an offset and increments it only after
     * a successful page.
     */
    private var page: Int = 1
    private val limit: Int = Constants.PAGE_SIZE
    /**
     * Each change builds a new map and assigns it under the lock on this view model, so an
     * existing map instance is never modified.
     */
    private var channelConversationIdMap: Map<Channel, String> = emptyMap()


    /**
     * page is not reset here, so a second call continues from the current page; refresh is what
     * goes back to page 1.
     */
    fun getConversations(merchantId: String, archived: Boolean): LiveData<List<Conversation>> {
        this.merchantId = merchantId
        this.archived = archived
        fetchAll()
        return conversationsLiveData
    }

    fun getConversation(conversationId: String, merchantId: String) : LiveData<Conversation> {
        this.merchantId = merchantId
        fetchOne(conversationId)
        return conversationLiveData
    }

    fun getUpdatedConversations(): LiveData<Conversation> = conversationUpdateLiveData


    fun refresh() {
        page = 1
        // The empty list is posted before the reload so observers clear first; channels stay
        // attached, and isChannelAttached stops them being subscribed again.
        conversationsLiveData.postValue(listOf())
        fetchAll()
    }

    /**
     * A failed or error response leaves page unchanged, so calling next again requests the same
     * page.
     */
    fun next() {
        fetchAll()
    }

    fun unsubscribe() {
        // Taken and cleared under the lock that attach successes add under, so none is lost.
        val map = synchronized(this) {
            channelConversationIdMap.toMap().also { channelConversationIdMap = emptyMap() }
        }
        // The Ably calls run outside the lock on the copied map, and each channel is unsubscribed
        // before it is detached.
        map.forEach { (channel, _) ->
            channel.unsubscribe()
            channel.detach()
        }
    }

    /**
     * Does a linear scan over the values, so a conversation whose attach is still pending is not
     * counted and can be subscribed again.
     */
    private fun isChannelAttached(conversationId: String): Boolean {
        var hasChannel = false
        channelConversationIdMap.forEach { (_, id) ->
            if (id.equals(conversationId)) {
                hasChannel = true
            }
        }
        return hasChannel
    }

    private fun fetchAll() {
        // For example, with a limit of 20, page 1 gives offset 0 and page 3 gives offset 40.
        val offset = (page - 1) * limit
        ApiClient
            .apolloClient
            .query(
                GetConversationsQuery
                    .builder()
                    .merchantId(this@ConversationsViewModel.merchantId)
                    .archived(this@ConversationsViewModel.archived)
                    .offset(offset)
                    .limit(limit)
                    .build()
            )
            .enqueue(object :
                ApolloCall.Callback<GetConversationsQuery.Data>() {
                override fun onFailure(e: ApolloException) {
                    Timber.e(e)
                }

                override fun onResponse(response: Response<GetConversationsQuery.Data>) {
                    if (!response.hasErrors()) {
                        val cons = response.data()?.merchant()?.conversations()
                        if (cons != null) {
                            val conversationList = ModelConverter
                                .convert<List<Conversation>>(
                                    cons,
                                    object : TypeToken<List<Conversation>>() {}.type
                                )
                            // Only this page's conversations are posted, not a list merged with
                            // earlier pages.
                            conversationsLiveData.postValue(conversationList)
                            page++

                            for (conversation in conversationList) {
                                // Archived lists get no live updates, and conversations already
                                // recorded against a channel are skipped so no channel is
                                // subscribed twice.
                                if (!archived && !isChannelAttached(conversation.id)) {
                                    subscribe(conversation)
                                }
                            }

                        }
                    }
                }
            })

    }

    /**
     * Results go to conversationLiveData and conversationUpdateLiveData, so they reach observers of
     * getConversation and getUpdatedConversations.
     */
    private fun fetchOne(conversationId: String) {
            ApiClient
                .apolloClient
                .query(
                    GetConversationQuery
                        .builder()
                        .conversationId(conversationId)
                        .build()
                )
                .enqueue(object :
                    ApolloCall.Callback<GetConversationQuery.Data>() {
                    override fun onFailure(e: ApolloException) {
                        Timber.e(e)
                    }

                    override fun onResponse(response: Response<GetConversationQuery.Data>) {
                        if (!response.hasErrors()) {
                            val cons = response.data()?.conversation()
                            if (cons != null) {
                                val newConversation = ModelConverter
                                    .convert<Conversation>(
                                        cons,
                                        object : TypeToken<Conversation>() {}.type
                                    )
                                conversationLiveData.postValue(newConversation)
                                conversationUpdateLiveData.postValue(newConversation)
                                // When a channel message triggers the re-fetch, its channel is
                                // already recorded, so this check stops a second subscription.
                                if (!isChannelAttached(newConversation.id)) {
                                    subscribe(newConversation)
                                }
                            }
                        }
                    }
                })

    }

    fun subscribe(conversation: Conversation) {
        try {
            // For example, merchant m1 and conversation c7 give the channel name
            // private:m1:conversation:c7.
            val channelName = "private:" + merchantId +
                    ":conversation:" + conversation.id
            Timber.tag(Constants.ABLY).d("channel: %s", channelName)
            val ablyChannel = AblyClient.getClient().channels.get(channelName)

            // Attach to the channel and remember which conversation it belongs to
            ablyChannel.attach(object : CompletionListener {
                override fun onSuccess() {
                    Timber.tag(Constants.ABLY).d("on success")
                    synchronized(this@ConversationsViewModel) {
                        val map = channelConversationIdMap.toMutableMap()
                        map.put(ablyChannel, conversation.id)
                        channelConversationIdMap = map
                    }
                }

                override fun onError(reason: ErrorInfo?) {
                    Timber.tag(Constants.ABLY).d(reason?.toString())
                }
            })


            // The listener is registered straight away, without waiting for the attach; until
            // onSuccess records the channel, messages find no id and are ignored.
            ablyChannel.subscribe(object : Channel.MessageListener {
                override fun onMessage(msg: Message) {
                    Timber.tag(Constants.ABLY).d(msg.name)
                    val id = channelConversationIdMap[ablyChannel]
                    if (id != null) {
                        Timber.tag(Constants.ABLY).d("conversation id %s", id)
                        fetchOne(id)
                    }

                }
            })

        } catch (ae: AblyException) {
            // An AblyException from getting the client or channel is only logged, and no map entry
            // is added.
            Timber.tag(Constants.ABLY).e(ae)
        }
    }

    /**
     * After a successful transfer, the conversation is re-fetched so the change reaches both the
     * single-conversation stream and the update stream.
     */
    fun transfer(conversationId: String, topicIds: List<String>, userIds: List<String>) {
        ApiClient
            .apolloClient
            .mutate(TransferConversationMutation
                .builder()
                .conversationId(conversationId)
                .userIds(userIds)
                .topicIds(topicIds)
                .build()
            ).enqueue(object :
            ApolloCall.Callback<TransferConversationMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<TransferConversationMutation.Data>) {
                if (!response.hasErrors()) {
                   fetchOne(conversationId)
                }
            }
        })
    }

    /**
     * This always sends archive(true), and success re-fetches the conversation through fetchOne
     * like transfer does.
     */
    fun archive(conversationId: String) {
        ApiClient
            .apolloClient
            .mutate(ArchiveConversationMutation
                .builder()
                .archive(true)
                .conversationId(conversationId)
                .build()
            ).enqueue(object :
            ApolloCall.Callback<ArchiveConversationMutation.Data>() {
            override fun onFailure(e: ApolloException) {
                Timber.e(e)
            }

            override fun onResponse(response: Response<ArchiveConversationMutation.Data>) {
                if (!response.hasErrors()) {
                    fetchOne(conversationId)
                }
            }
        })
    }

}
