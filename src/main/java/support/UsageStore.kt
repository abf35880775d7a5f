package support

/**
 * Where the hap managers report the keys and values a caller uses, handed in by the SDK.
 */
interface UsageStore {
    fun record(alias: String)

    fun recordUsage(
        names: Array<String>,
        strings: Array<String>? = null,
        persistStrings: Array<String>? = null,
        bytes: Array<ByteArray>? = null
    )
}
