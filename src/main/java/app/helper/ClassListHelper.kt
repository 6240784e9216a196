package app.helper

object ClassListHelper {
    /** The classes in order, each once. */
    fun toList(classes: Array<Class<*>>): List<Class<*>> = classes.distinct()
}
