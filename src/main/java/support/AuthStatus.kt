package support

/**
 * Whether the caller may use the hap crypto and store managers, handed in by the SDK that builds
 * them. Each check throws when the caller may not; the persistent store has a check of its own.
 */
interface AuthStatus {
    fun check()

    fun checkAuthorized()

    fun checkPersistAuthorized()

    fun updatePersistKeys(keys: List<String>)
}
