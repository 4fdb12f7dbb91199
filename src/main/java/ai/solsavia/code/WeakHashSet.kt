/*
 * A set that holds its members weakly: elements are stored as keys of a WeakHashMap with one
 * shared marker value, so an element that is no longer strongly referenced elsewhere can drop out
 * of the set. Every overridden operation goes to that map, and null is never stored: add, contains
 * and remove all return false for it.
 */
package ai.solsavia.code

import java.util.WeakHashMap

class WeakHashSet<T> : HashSet<T>() {

    @Transient
    private var map: WeakHashMap<T?, Any?> = WeakHashMap()

    companion object {
        private val PRESENT: Any = Any()
    }

    override fun contains(element: T): Boolean {
        if (!map.isEmpty() && (element != null)) {
            return map.containsKey(element)
        }
        return false
    }

    override fun remove(element: T): Boolean {
        if (!map.isEmpty() && (element != null)) {
            return (map.remove(element) === PRESENT)
        }
        return false
    }

    /**
     * Removes the given elements and returns true if any of them was present.
     */
    override fun removeAll(elements: Collection<T>): Boolean {
        return map.keys.removeAll(elements)
    }

    override fun iterator(): MutableIterator<T> {
        @Suppress("UNCHECKED_CAST")
        return map.keys.iterator() as MutableIterator<T>
    }

    override val size: Int
        get() = map.size

    override fun add(element: T): Boolean {
        return (element != null) && (map.put(element, PRESENT) == null)
    }

    override fun clear() {
        map.clear()
    }

    override fun isEmpty(): Boolean {
        return map.isEmpty()
    }
}
