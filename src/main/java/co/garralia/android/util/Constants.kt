/*
 * Groups shared string keys, log tags and one page size as companion values, read as
 * Constants.NAME without an instance. They are plain val, not const, so each read goes through a
 * getter.
 */
package co.garralia.android.util

class Constants {
    companion object {
        val LIFECYCLE = "lifecycle"
        val FRAGMENT_LIFECYCLE = "fragment_lifecycle"

        val PAGE_SIZE = 25

        val MERCHANT = "merchant"
        /**
         * The notification-open handler reads the merchant id under this key from the
         * notification's additional data.
         */
        val MERCHANT_ID = "merchant_id"
        val MERCHANTS = "merchants"

        val CONVERSATION = "conversation"
        val CONVERSATIONS = "conversations"
        val CONVERSATION_ID = "conversation_id"
        val ARCHIVED = "archived"

        val TOPIC = "topic"
        val TOPICS = "topics"

        val ID = "id"
        val LOGGED_IN = "logged_in"
        val PASSWORD = "password"
        val EMAIL = "email"

        val PUSH = "push"
        val CLEAR_READ = "clearRead"

        val USER = "user"

        val COOKIE = "Cookie"
        val SET_COOKIE = "set-cookie"

        val OPENCITY = "opencity"
        /**
         * Used as the Timber tag when a notification is opened.
         */
        val ONESIGNAL = "onesignal"
        val ABLY = "ably"
        val TYPING = "typing"
        val NOT_TYPING = "notTyping"
    }
}
