/*
 * Returns creator values in call order, replaying cached ones after reset() instead of creating
 * new ones.
 */
package app.list

class ReplayProvider<T>(private val creator: () -> T) {
    private val cache = mutableListOf<T>()
    private var position = 0

    fun getOrCompute(): T {
        return if (position < cache.size) cache[position++]
        else (creator().also { cache.add(it); position++ })
    }

    fun reset() { position = 0 }
}
