package crypto

/**
 * The additional data a wrapped key is authenticated with on import, by key type: 1 for AES keys,
 * 2 for HMAC keys.
 */
interface ImportTag {
    fun getTagBytes(type: Int): ByteArray
}
