/*
 * Forwards every bridge call to the instance threadLocalRandom.get() returns.
 */
package app.random

import java.util.Random

class ThreadLocalJavaRandom : JavaRandomBridge() {

    private val threadLocalRandom = JavaRandomThreadLocal()

    override fun javaRandom(): Random {
        return threadLocalRandom.get()
    }
}
