/*
 * Converts an object to another type through a JSON round trip with one shared Gson instance.
 */
package co.garralia.android.util

import com.google.gson.Gson
import java.lang.reflect.Type

object ModelConverter {

    private val gson = Gson()

    fun <T : Any> convert(value: Any, valueType: Class<T>): T {
        return gson.fromJson(gson.toJson(value), valueType)
    }

    /**
     * A Type can describe generic targets such as lists, which a Class cannot.
     */
    fun <T : Any> convert(value: Any, type: Type): T {
        return gson.fromJson(gson.toJson(value), type)
    }

}
