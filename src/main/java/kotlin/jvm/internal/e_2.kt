/*
 * Copies a collection's elements into an object array while coping with an iterator that yields
 * more or fewer elements than size reports. Function a always builds a new array. Function b fills
 * the given array when it is large enough.
 */
package kotlin.jvm.internal

object e_2 {
    private val a = arrayOfNulls<Any>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) return a
        val it = collection.iterator()
        if (!it.hasNext()) return a
        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = it.next()
            if (i >= result.size) {
                if (!it.hasNext()) return result
                // Growth by half: i = 10 gives 31 ushr 1 = 15; if i*3+1 overflows, newSize drops
                // to i or below and is clamped to Int.MAX_VALUE - 2.
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else if (!it.hasNext()) {
                // Fewer elements than size: trim to the count actually read.
                return result.copyOf(i)
            }
        }
    }

    @JvmStatic
    fun b(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        var result = array
        val size = collection.size
        if (size == 0) {
            if (result.size > 0) result[0] = null
            return result
        }
        val it = collection.iterator()
        if (!it.hasNext()) {
            if (result.size > 0) result[0] = null
            return result
        }
        // A too-small array is replaced by one of the same component type and exact size.
        if (size > result.size) {
            val componentType = result.javaClass.componentType
            @Suppress("UNCHECKED_CAST")
            result = java.lang.reflect.Array.newInstance(componentType, size) as Array<Any?>
        }
        var i = 0
        while (true) {
            result[i++] = it.next()
            if (i >= result.size) {
                if (!it.hasNext()) return result
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            } else if (!it.hasNext()) {
                // When the caller's own array had room, a null marks the end and the same array is
                // returned.
                if (result === array) {
                    result[i] = null
                    return result
                }
                return result.copyOf(i)
            }
        }
    }
}
