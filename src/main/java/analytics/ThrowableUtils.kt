package analytics

import platform.SuppressedReporter

/**
 * Attaches [exception] as a suppressed exception of this throwable,
 * unless both are the same instance.
 */
fun Throwable.addSuppressed(exception: Throwable) {
    // Skips self-suppression, which java.lang.Throwable.addSuppressed rejects with
    // IllegalArgumentException.
    if (this === exception) return
    SuppressedReporter.add(this, exception)
}
