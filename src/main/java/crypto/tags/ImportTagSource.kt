package crypto.tags

import android.util.Base64
import crypto.ImportTag

/**
 * Decodes the import tags provided by [ImportTag]: type 1 selects the AES tag,
 * type 2 the HMAC tag, and any other type yields an empty array.
 */
object ImportTagSource : ImportTag {
    /**
     * Every call decodes again, so each caller gets a new array it may change.
     */
    override fun getTagBytes(type: Int): ByteArray = when (type) {
        1 -> Base64.decode(ImportAesTag, Base64.DEFAULT)
        2 -> Base64.decode(ImportHmacTag, Base64.DEFAULT)
        else -> ByteArray(0)
    }
}
