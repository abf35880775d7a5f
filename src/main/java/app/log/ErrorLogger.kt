package app.log

import android.util.Log

/**
 * Reports a caught failure to the log.
 */
object ErrorLogger {
    fun report(t: Throwable) {
        Log.e("ErrorLogger", Log.getStackTraceString(t))
    }
}
