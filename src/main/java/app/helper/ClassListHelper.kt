package app.helper

object ClassListHelper {
    /** The classes in order, each once. */
    fun toList(a: Array<Class<*>>): List<Class<*>> = a.distinct()
}
