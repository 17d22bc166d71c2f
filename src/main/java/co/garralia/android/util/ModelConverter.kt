package co.garralia.android.util

import com.google.gson.Gson
import java.lang.reflect.Type

object ModelConverter {

    private val gson = Gson()

    /**
     * Copies the value through a JSON round trip, so only fields Gson maps carry over.
     */
    fun <T : Any> convert(value: Any, valueType: Class<T>): T {
        val stringValue = gson.toJson(value)
        val result = gson.fromJson(stringValue, valueType)
        return result
    }

    /**
     * Taking a Type lets generic targets such as parameterized lists survive erasure.
     */
    fun <T : Any> convert(value: Any, type: Type): T {
        val stringValue = gson.toJson(value)
        val result: T = gson.fromJson(stringValue, type)
        return result
    }

}
