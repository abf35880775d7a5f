/*
 * Takes an image through the system content picker, decodes it to a bitmap and hands it to
 * QrDecoder. The decoded text goes through Gson into a ManifestModel, whose appResourceDir must
 * pass UrlVerifier before the summary and a download check are shown. Each step writes its outcome
 * into the one result TextView, so a failure at any point ends the chain with a message there.
 * Callbacks that arrive once the activity is finishing or destroyed are dropped.
 */
package com.transsion.theme.config.debug.qrcode

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.list.QrDecoder
import app.list.UrlVerifier
import app.resources.DrawableIds
import app.resources.IdRes
import app.resources.LayoutRes
import com.google.gson.Gson
import com.transsion.theme.config.debug.qrcode.model.ManifestModel
import databinding.DebugTitleBarBinding

/**
 * Reads a resource manifest from a QR code. The code is taken from a picked image (the camera is
 * not used), decoded with QrDecoder, parsed as a ManifestModel, and its resource URL is checked
 * with UrlVerifier. The result is shown as text.
 */
class ScannerPreviewActivity : AppCompatActivity() {
    private var resultText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.scannerPreview)
        val titleBar = DebugTitleBarBinding.bind(findViewById(IdRes.titleBar))
        titleBar.back.setImageResource(DrawableIds.backIcon)
        titleBar.back.setOnClickListener { finish() }
        titleBar.title.text = "QR code"
        resultText = findViewById(IdRes.scanResultText)
        val pickButton = findViewById<Button>(IdRes.scanPickButton)
        pickButton?.text = "Pick a QR code image"
        pickButton?.setOnClickListener { pickImage() }
        // The picker opens at once on the first start, as a camera preview would.
        if (savedInstanceState == null) {
            // Skipped on a recreation, so a rotation does not open a second picker.
            pickImage()
        }
    }

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        try {
            // Throws when no app can handle the picker intent; the message then takes the place of
            // any earlier result.
            startActivityForResult(intent, REQUEST_PICK_IMAGE)
        } catch (e: Exception) {
            Log.e(TAG, "pickImage: $e")
            resultText?.text = "No app to pick an image"
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick returns a result other than RESULT_OK or no data URI and is ignored,
        // leaving the earlier text as it was.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            decodeImage(uri)
        }
    }

    private fun decodeImage(uri: Uri) {
        // openInputStream can give null and decodeStream gives null for data it cannot decode;
        // both, like a thrown error, end as a null bitmap.
        val bitmap = try {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Log.e(TAG, "decodeImage: $e")
            null
        }
        if (bitmap == null) {
            resultText?.text = "Can not read the image"
            return
        }
        resultText?.text = "Decoding…"
        QrDecoder().decodeAsync(bitmap) { text -> onDecoded(text) }
    }

    private fun onDecoded(text: String?) {
        // The decode can finish after the user has left; the views of a finishing activity are
        // left alone.
        if (isFinishing || isDestroyed) return
        if (text == null) {
            resultText?.text = "No QR code found"
            return
        }
        val manifest = try {
            // Text that is not JSON for the model can make Gson throw; it is caught as null and
            // lands in the same message as a manifest without a valid URL, with the raw text
            // shown.
            Gson().fromJson(text, ManifestModel::class.java)
        } catch (e: Exception) {
            null
        }
        val url = manifest?.appResourceDir
        if (url == null || !UrlVerifier.isValidHttpUrl(url)) {
            resultText?.text = "Not a resource manifest: $text"
            return
        }
        val summary = "${manifest.name} (id ${manifest.id}, type ${manifest.type}, version ${manifest.version})\n" +
            "by ${manifest.author}\n$url"
        resultText?.text = "$summary\nVerifying…"
        // The summary stays on screen while verifying and is reused with the verdict appended, so
        // only the last line changes.
        UrlVerifier.verifyDownloadUrl(url) { ok ->
            if (!isFinishing && !isDestroyed) {
                resultText?.text = summary + if (ok) "\nVerified: the resource can be downloaded" else "\nNot verified: the resource can not be downloaded"
            }
        }
    }

    companion object {
        private const val TAG = "ScannerPreviewActivity"
        private const val REQUEST_PICK_IMAGE = 1
    }
}
