/*
 * Looks up classes by name, reads fields and invokes methods reflectively, returning null or false
 * instead of throwing when a lookup fails. findClass keeps found classes in a 64-entry LruCache
 * and failed names in failedClassNames, so a missing class is not retried. The other helpers build
 * on findClass.
 */
package ai.solsavia.code

import android.util.LruCache
import java.lang.reflect.Field
import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
object ReflectUtils {
    val helper = ReflectHelper()
    private val classCache = LruCache<String, Class<*>>(64)
    private val failedClassNames = mutableSetOf<String>()

    class ReflectHelper {
        fun findClass(className: String?): Class<*>? {
            // A cache hit returns directly, and a name already in failedClassNames returns null
            // without calling Class.forName again.
            var candidate = classCache[className]
            if (candidate == null && !failedClassNames.contains(className)) {
                try {
                    candidate = Class.forName(className!!)
                    classCache.put(className, candidate!!)
                } catch (e: Throwable) {
                    failedClassNames.add(className!!)
                }
            }
            return candidate
        }

        fun findFirstClass(classNames: Array<String>?): Class<*>? {
            return classNames?.firstNotNullOfOrNull {
                findClass(it)
            }
        }

        fun <T> getFirstFieldValue(c: Class<*>, o: Any?, vararg fieldName: String): T? {
            var field: Field? = null
            runCatching {
                // Each name is mapped through FieldFinder(c) in the given order, and the first
                // non-null field is used.
                field = fieldName.asSequence().mapNotNull(FieldFinder(c)).firstOrNull()
            }
            if (field == null) return null
            var t: T? = null
            runCatching {
                t = field!!.get(o) as T?
            }
            return t
        }
    }

    fun <T> invokeMethod(o: Any?, methodName: String, vararg args: Any?): T? {
        var t: T? = null
        if (methodName.isNotEmpty()) {
            var method: Method? = null
            kotlin.runCatching {
                // Parameter types come from the runtime classes of the arguments, so getMethod
                // only finds a public method whose declared types match exactly. An Int argument,
                // for example, looks for java.lang.Integer, not int.
                val params = args.map { it?.javaClass }.toTypedArray()
                method = o?.javaClass?.let {
                    try {
                        it.getMethod(methodName, *params)
                    } catch (e: NoSuchMethodException) {
                        null
                    }
                }
                method?.let { m ->
                    kotlin.runCatching { t = m.invoke(o, *args) as T }
                }
            }.onFailure { it.printStackTrace() }
        }
        return t
    }

    fun <T> getFieldValue(classNames: Array<String>?, o: Any?, vararg fieldName: String): T? {
        return helper.findFirstClass(classNames)?.run {
            helper.getFirstFieldValue<T>(this, o, *fieldName)
        }
    }

    fun isInstanceOfAny(o: Any?, vararg args: String?): Boolean {
        if (o == null || args.isEmpty()) return false

        runCatching {
            for (name in args) {
                runCatching {
                    val clazz = helper.findClass(name)
                    if (clazz?.isInstance(o) == true) {
                        // Returns at the first name in args whose class the object is an instance
                        // of; names that fail to resolve count as non-matches.
                        return true
                    }
                }.onFailure {
                    name?.let { failedClassNames.add(it) }
                }
            }
        }
        return false
    }
}
