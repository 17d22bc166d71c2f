/*
 * Turns Apollo GraphQL failures into text, either from a thrown exception or from errors returned
 * inside a response.
 */
package co.garralia.android.util

import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException

class ErrorUtil {
    companion object {
        fun getApolloException(e: ApolloException): String {
            // Falls back to "error" when the exception has no message.
            return e.message ?: "error"
        }

        fun getResponseError(response: Response<*>): String {
            val builder = StringBuilder()
            // Messages are joined with no separator, so "A" and "B" give "AB".
            response.errors().forEach { e ->
                builder.append(e.message())
            }
            return builder.toString()
        }
    }
}
