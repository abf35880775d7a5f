package rb

/**
 * Holds the one instance of a class made from two arguments: the first call's arguments make it,
 * later calls get the same instance.
 */
open class SingletonHolder<T, A, B>(creator: (A, B) -> T) {
    private var creator: ((A, B) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(a: A, b: B): T = instance ?: synchronized(this) {
        instance ?: creator!!(a, b).also {
            instance = it
            creator = null
        }
    }
}
