package app.list

import android.net.Uri
import android.util.Log
import app.thread.ThreadUtils
import java.net.HttpURLConnection
import java.net.URL

object UrlVerifier {


    /**
     * Check if a URL is a download link that responds correctly
     * @param callback Callback to receive the result of the verification
     */
    fun verifyDownloadUrl(url: String, callback: (Boolean) -> Unit) {
        ThreadUtils.executeOnCachedPool {
            checkUrlReachable(url, callback)
        }
    }

    /**
     * Validates if a string is a properly formatted HTTP/HTTPS URL
     */
    fun isValidHttpUrl(url: String): Boolean {
        return try {
            val uri: Uri = Uri.parse(url)
            val scheme: String? = uri.scheme
            (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) &&
                    !uri.host.isNullOrEmpty()
        } catch (e: Exception) {
            Log.e("VerifyUrlUtil", "Error validating URL format: ${e.message}")
            false
        }
    }

    // Synchronous URL check
    private fun checkUrlReachable(downloadUrl: String, callback: (Boolean) -> Unit) {
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(downloadUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "HEAD" // HEAD is faster than GET - we don't need content
                connectTimeout = 5000  // 5 seconds timeout
                readTimeout = 5000     // 5 seconds read timeout
                instanceFollowRedirects = true // Follow redirects
            }

            val responseCode = connection.responseCode
            // Only a 2xx counts. Redirects are followed, so this is the final response's code.
            val isRealDownload = if (responseCode in 200..299) {
                // A missing Content-Type becomes "", which isDownloadContentType rejects.
                val contentType = connection.contentType ?: ""
                val contentDisposition = connection.getHeaderField("Content-Disposition")

                val isDownloadContent = isDownloadContentType(contentType)
                Log.d("VerifyUrlUtil", "verifyDownloadUrl: $isDownloadContent")
                // Verify there's actual content with a non-zero length if its known
                val contentLength = try {
                    // A missing or non-numeric Content-Length becomes -1. That is treated as
                    // unknown and accepted; only a known length of 0 or less rejects.
                    connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1
                } catch (e: Exception) {
                    -1
                }

                isDownloadContent && (contentLength == -1L || contentLength > 0)
            } else {
                false
            }
            ThreadUtils.postToMain {
                callback(isRealDownload)
            }

            connection.disconnect()
        } catch (e: Exception) {
            Log.e("VerifyUrlUtil", "Error verifying download URL: ${e.message}")
            connection?.disconnect()
            ThreadUtils.postToMain {
                callback(false)
            }
        }
    }

    /**
     * Helper method to determine if content type indicates a download
     */
    private fun isDownloadContentType(contentType: String): Boolean {
        val contentTypeLower = contentType.lowercase()

        val downloadIndicators = listOf(
            "application/octet-stream",
            "application/zip",
            "application/x-rar-compressed",
            "application/x-gzip",
            "application/java-archive",
            "application/vnd.android.package-archive",
            "application/json",
            "application/xml"
        )

        return contentTypeLower.startsWith("application/") ||
                downloadIndicators.any { contentTypeLower.contains(it) }
    }
}
