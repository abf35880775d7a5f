package rb

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Java serialization to and from bytes; null where an object can't be written or read back.
 */
object ObjectSerializer {
    fun dumps(obj: Any?): ByteArray? = try {
        val out = ByteArrayOutputStream()
        ObjectOutputStream(out).use { it.writeObject(obj) }
        out.toByteArray()
    } catch (e: Exception) {
        null
    }

    fun loads(bytes: ByteArray): Any? = try {
        ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    } catch (e: Exception) {
        null
    }
}
