/*
 * Reads the text of a QR code from a bitmap with ZXing. decode builds a list of candidate bitmaps
 * from the input and hands each one to decodeBitmap. decodeBitmap turns the pixels into a
 * luminance source, and decodeWithHints then tries two readers with two binarizers each, first on
 * the plain source and then on an inverted copy. The first text found is returned, and null means
 * every attempt failed. decodeAsync runs the same work on a cached thread pool and posts the
 * result to the main thread, or null if an exception is thrown.
 */
package app.list

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import app.thread.ThreadUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer

/**
 * 二维码解码器
 */
class QrDecoder {

    /**
     * 反转源
     */
    class InvertedSource(private val source: LuminanceSource, private val decoder: QrDecoder, width: Int, height: Int)
        : LuminanceSource(width, height) {

        /**
         * Turns a light code on a dark ground into dark on light. createInvertedSource takes the
         * width and height from source, so the array length matches the wrapped source.
         */
        override fun getMatrix(): ByteArray {
            val matrix = source.matrix
            val length = matrix.size
            val invertedMatrix = ByteArray(length)
            for (i in 0 until length) {
                // Bytes are signed here. 255 minus the signed value, masked to 8 bits, equals 255
                // minus the unsigned value; unsigned 255 (byte -1) gives 256, which masks to 0.
                // The result goes to a new array, as source may hand out its own.
                invertedMatrix[i] = ((255 - matrix[i]) and 0xFF).toByte()
            }
            return invertedMatrix
        }

        /**
         * Unlike getMatrix, this inverts in place in the array that source.getRow returns, which
         * may be the caller's row buffer. The same masking maps unsigned 0 to 255 and 255 to 0.
         */
        override fun getRow(y: Int, row: ByteArray): ByteArray {
            val result = source.getRow(y, row)
            val length = result.size
            for (i in 0 until length) {
                result[i] = ((255 - result[i]) and 0xFF).toByte()
            }
            return result
        }

        /**
         * Rotation is offered only when the wrapped source offers it.
         */
        override fun isRotateSupported(): Boolean {
            return source.isRotateSupported
        }

        /**
         * Rotates the wrapped source and wraps the result again, so the rotated view stays
         * inverted. The non-null assertion throws if createInvertedSource returns null, which
         * happens only when building the wrapper throws.
         */
        override fun rotateCounterClockwise(): LuminanceSource {
            val invertedSource = source.rotateCounterClockwise()
            return decoder.createInvertedSource(invertedSource)!!
        }
    }

    /**
     * 转为灰度图
     */
    private fun toGrayscale(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // Reads pixel by pixel with getPixel, so the cost grows with width times height.
        // buildCandidates first caps the longer side of the base image at 1000.
        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixel = bitmap.getPixel(x, y)
                // Weighted luma whose weights sum to 1, so gray stays within 0..255; pure red 255
                // gives 255 * 0.299 = 76. Alpha is dropped, because Color.rgb builds an opaque
                // pixel.
                val gray = (
                    Color.red(pixel) * 0.299 + Color.green(pixel) * 0.587 + Color.blue(pixel) * 0.114
                    ).toInt()
                val grayPixel = Color.rgb(gray, gray, gray)
                grayscaleBitmap.setPixel(x, y, grayPixel)
            }
        }
        return grayscaleBitmap
    }

    /**
     * Returns null if building the wrapper throws, and decodeWithHints then skips its inverted
     * attempts.
     */
    private fun createInvertedSource(source: LuminanceSource): LuminanceSource? {
        try {
            // 获取原始亮度源的宽度和高度
            val width = source.width
            val height = source.height
            // 创建反转后的亮度源对象
            return InvertedSource(source, this, width, height)
        } catch (e: Exception) {
        }
        return null
    }

    private fun createReader(hints: Map<DecodeHintType, *>): MultiFormatReader {
        return MultiFormatReader().also { it.setHints(hints) }
    }

    /**
     * Candidates are listed in the order they are tried, so the unchanged image is decoded first
     * and later entries are reached only when earlier ones fail. All candidates are built before
     * any decoding starts.
     */
    private fun buildCandidates(source: Bitmap, quick: Boolean): List<Bitmap> {
        val candidates = mutableListOf<Bitmap>()
        // An image with a side above 1000 is shrunk so its longer side becomes 1000; a 3000x2000
        // input gets scale 0.333 and becomes about 1000x667. Smaller images are used as they are.
        val base = if (source.width > 1000 || source.height > 1000) {
            val scale = 1000f / maxOf(source.width, source.height)
            scaleBitmap(source, scale)
        } else {
            source
        }
        candidates += base

        // Quick mode skips the upscaled and sharpened copies, and decode always asks for quick
        // mode.
        if (quick) {
            candidates += adjustContrast(base, 1.5f)
        } else {
            candidates += scaleBitmap(base, 1.5f)
            candidates += adjustContrast(base, 1.5f)
            candidates += sharpen(base)
        }

        candidates += toGrayscale(base)
        return candidates
    }

    /**
     * Runs on the pool thread. The callback always runs on the main thread, with the decoded text,
     * or with null when nothing was found or decode threw.
     */
    private fun decodeInBackground(bitmap: Bitmap, callback: (String?) -> Unit) {
        try {
            val result = decode(bitmap)
            ThreadUtils.postToMain {
                callback.invoke(result)
            }
        } catch (e: Exception) {
            ThreadUtils.postToMain {
                callback.invoke(null)
            }
        }
    }

    /**
     * 调整对比度
     */
    private fun adjustContrast(bitmap: Bitmap, contrast: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        for (x in 0 until width) {
            for (y in 0 until height) {
                val pixelColor = bitmap.getPixel(x, y)
                val alpha = Color.alpha(pixelColor)
                val red = Color.red(pixelColor)
                val green = Color.green(pixelColor)
                val blue = Color.blue(pixelColor)

                // Stretches each channel away from mid-gray: the value is mapped to 0..1, shifted
                // so 0.5 is the center, multiplied by contrast and mapped back. With contrast 1.5,
                // red 200 becomes about 236, and red 20 falls to about -33, which coerceIn clamps
                // to 0. Alpha is copied unchanged.
                val newRed = (((red / 255.0f - 0.5f) * contrast + 0.5f) * 255.0f).toInt().coerceIn(0, 255)
                val newGreen = (((green / 255.0f - 0.5f) * contrast + 0.5f) * 255.0f).toInt().coerceIn(0, 255)
                val newBlue = (((blue / 255.0f - 0.5f) * contrast + 0.5f) * 255.0f).toInt().coerceIn(0, 255)

                val newPixelColor = Color.argb(alpha, newRed, newGreen, newBlue)
                resultBitmap.setPixel(x, y, newPixelColor)
            }
        }

        return resultBitmap
    }

    /**
     * 缩放图像
     */
    private fun scaleBitmap(bitmap: Bitmap, scale: Float): Bitmap {
        // Returns a new bitmap whose size is the source size times scale, with filtering on to
        // smooth the resized pixels; scale 1.5 turns 1000x667 into about 1500x1000.
        val matrix = Matrix()
        matrix.postScale(scale, scale)

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 锐化图像
     */
    private fun sharpen(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // 定义锐化内核（3x3矩阵）
        val kernel = floatArrayOf(
            0f, -1f, 0f,
            -1f, 5f, -1f,
            0f, -1f, 0f)

        // 对每个像素进行卷积操作
        for (x in 1 until width - 1) {
            // Starting at 1 and stopping before the last index keeps every 3x3 neighborhood inside
            // the image. The outermost row and column on each side of resultBitmap are never
            // written.
            for (y in 1 until height - 1) {
                var redSum = 0F
                var greenSum = 0F
                var blueSum = 0F
                var k = 0
                // 对每个像素及其周围像素应用锐化内核
                for (i in -1..1) {
                    for (j in -1..1) {
                        val pixelColor = bitmap.getPixel(x + i, y + j)
                        // k walks the kernel row by row while i is the x offset and j the y
                        // offset; the kernel is symmetric, so the swapped axes do not change the
                        // result. On a flat area of 100 the sum is 5*100 - 4*100 = 100, unchanged,
                        // while a 200 pixel among 100 neighbors gives 600, which is clamped to
                        // 255.
                        val kernelValue = kernel[k++]
                        redSum += Color.red(pixelColor) * kernelValue
                        greenSum += Color.green(pixelColor) * kernelValue
                        blueSum += Color.blue(pixelColor) * kernelValue
                    }
                }
                // 限制颜色值在合法范围内
                val newPixelColor = Color.rgb(
                    minOf(255, maxOf(0, redSum.toInt())),
                    minOf(255, maxOf(0, greenSum.toInt())),
                    minOf(255, maxOf(0, blueSum.toInt()))
                )
                resultBitmap.setPixel(x, y, newPixelColor)
            }
        }
        return resultBitmap
    }

    /**
     * Tries up to eight decodes in a fixed order. First the TRY_HARDER reader runs with the hybrid
     * and then the global-histogram binarizer on source, then the same two on inverted if one is
     * given, and then the reader without TRY_HARDER repeats this pattern. Each failure throws, is
     * printed, and the next pair is tried; null means all of them failed.
     */
    private fun decodeWithHints(source: LuminanceSource, inverted: LuminanceSource?): String? {
        val hintsWithHarder = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8"
        )
        val hintsNormal = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
            DecodeHintType.CHARACTER_SET to "UTF-8"
        )
        val readers = listOf(createReader(hintsWithHarder), createReader(hintsNormal))
        // The binarizers are built once and reused by both readers, each wrapped in a fresh
        // BinaryBitmap for every attempt.
        val binarizers = listOf(HybridBinarizer(source), GlobalHistogramBinarizer(source))
        for (reader in readers) {
            for (binarizer in binarizers) {
                try {
                    val bitmap = BinaryBitmap(binarizer)
                    return reader.decode(bitmap).text
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (inverted != null) {
                val invertedBinarizers = listOf(HybridBinarizer(inverted), GlobalHistogramBinarizer(inverted))
                for (binarizer in invertedBinarizers) {
                    try {
                        val bitmap = BinaryBitmap(binarizer)
                        return reader.decode(bitmap).text
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return null
    }

    private fun decodeBitmap(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        // Fills a row-major ARGB int array with the stride equal to width, the layout
        // RGBLuminanceSource takes.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val source = RGBLuminanceSource(width, height, pixels)
        val result = decodeWithHints(source, null)
        if (result != null) {
            return result
        }
        // An inverted source is built only after every plain attempt has failed. This second call
        // runs the plain attempts again before each reader's inverted ones.
        val inverted = createInvertedSource(source)
        return decodeWithHints(source, inverted)
    }

    /**
     * 扫描
     */
    fun decode(bitmap: Bitmap): String? {
        // Runs synchronously and can be slow, since all three quick candidates are built pixel by
        // pixel before the first decode; decodeAsync moves this work off the calling thread.
        val candidates = buildCandidates(bitmap, true)
        for (candidate in candidates) {
            val result = decodeBitmap(candidate)
            if (result != null) {
                return result
            }
        }
        return null
    }

    /**
     * 异步扫描方法，在线程池中执行
     * @param bitmap 要扫描的二维码图片
     */
    fun decodeAsync(bitmap: Bitmap, callback: (String?) -> Unit) {
        // 提交任务到线程池执行
        ThreadUtils.executeOnCachedPool {
            // decodeInBackground catches exceptions from decode, so the callback is still posted
            // when decoding throws.
            decodeInBackground(bitmap, callback)
        }
    }
}
