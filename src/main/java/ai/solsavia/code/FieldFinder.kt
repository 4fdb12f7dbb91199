package ai.solsavia.code

import java.lang.reflect.Field

/**
 * Finds a field by name in a class or its superclasses, made accessible; null when there is none.
 */
internal class FieldFinder(private val c: Class<*>) : (String) -> Field? {
    override fun invoke(name: String): Field? {
        var clazz: Class<*>? = c
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                clazz = clazz.superclass
            }
        }
        return null
    }
}
