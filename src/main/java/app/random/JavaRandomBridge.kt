/*
 * Adapts a java.util.Random to the kotlin.random.Random API by forwarding each method to whatever
 * javaRandom() returns on that call.
 */
package app.random

import kotlin.random.Random

abstract class JavaRandomBridge : Random() {

    abstract fun javaRandom(): java.util.Random

    override fun nextInt(): Int = javaRandom().nextInt()

    override fun nextInt(until: Int): Int = javaRandom().nextInt(until)

    /**
     * Keeps the top bitCount bits: bitCount 8 shifts right by 24, while bitCount 0 is masked to 0.
     */
    override fun nextBits(bitCount: Int): Int = javaRandom().nextInt().takeHighBits(bitCount)

    override fun nextBoolean(): Boolean = javaRandom().nextBoolean()

    override fun nextBytes(array: ByteArray): ByteArray {
        javaRandom().nextBytes(array)
        return array
    }

    override fun nextDouble(): Double = javaRandom().nextDouble()

    override fun nextFloat(): Float = javaRandom().nextFloat()

    override fun nextLong(): Long = javaRandom().nextLong()
}
