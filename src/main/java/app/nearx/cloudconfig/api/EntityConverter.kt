package app.nearx.cloudconfig.api

import org.json.JSONObject
import java.lang.reflect.Modifier

/** Turns a config's text into an instance of the entity class bound to it. */
interface EntityConverter {
    fun <T> convert(content: String, type: Class<T>): T

    companion object {
        /** JSON: a new instance (no-argument constructor) with each field the object names set from it. */
        private val default = object : EntityConverter {
            override fun <T> convert(content: String, type: Class<T>): T {
                val json = JSONObject(content)
                return type.getDeclaredConstructor().newInstance().also { entity ->
                    type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && json.has(it.name) }.forEach {
                        it.isAccessible = true
                        it.set(entity, when (it.type) {
                            Boolean::class.javaPrimitiveType -> json.getBoolean(it.name)
                            Int::class.javaPrimitiveType -> json.getInt(it.name)
                            Long::class.javaPrimitiveType -> json.getLong(it.name)
                            else -> json.get(it.name)
                        })
                    }
                }
            }
        }

        fun defaultConverter(): EntityConverter = default
    }
}
