/*
 * Orders and compares three-part versions through one packed integer, built once at construction
 * by pack, which rejects any component outside 0..255. Comparison, equality and hashing all use
 * that code, so two versions are equal exactly when every component matches.
 */
package analytics

class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<Version> {

    private val code = pack(major, minor, patch)

    fun compareWith(other: Version): Int {
        // Codes stay within 0..16777215, so the subtraction cannot overflow and its sign gives the
        // order.
        return code - other.code
    }

    override fun compareTo(other: Version): Int {
        return compareWith(other)
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is Version) return false
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String = "$major.$minor.$patch"

    // Each component takes 8 bits of the packed code.
    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }
        // For example, 1.2.3 packs to 65536 + 512 + 3 = 66051.
        return (major shl 16) + (minor shl 8) + patch
    }

    companion object {
        @JvmField
        val defaultVersion = VersionSource.create()
    }
}
