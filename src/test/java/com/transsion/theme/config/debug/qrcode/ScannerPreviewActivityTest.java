/*
 * Builds QR images with ZXing's QRCodeWriter, saves them as temp PNG files, and hands their file
 * URIs to ScannerPreviewActivity as the result of its ACTION_GET_CONTENT request. pick() then
 * polls the result TextView until it contains an expected piece of text. A second test decodes an
 * inverted code through QrDecoder.InvertedSource with QRCodeReader directly. NATIVE graphics mode
 * gives real Bitmap pixels and real PNG encoding.
 */
package com.transsion.theme.config.debug.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.list.QrDecoder;
import app.resources.IdRes;
import example.StandIns;

/**
 * The debug panel's QR screen: a picked image of a QR code is decoded, read as a resource
 * manifest and its URL checked against the theme stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerPreviewActivityTest {

    /** A PNG file of a QR code holding text. */
    private static Uri qrImage(String text) throws Exception {
        // A 300 x 300 module matrix. Each set module becomes a black pixel below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // matrix.get takes the column x first and then the row y.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the screen's image picker with image and waits until the result shows until. */
    private static String pick(Activity activity, Uri image, String until) throws Exception {
        // Takes the pending picker request, which is only there because the screen started one. A
        // second pick needs a new request, hence the click at the pick button below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        TextView result = activity.findViewById(IdRes.scanResultText);
        // Up to 200 rounds of 50 ms, about 10 s. It returns whatever is shown even if the text
        // never appears, so the caller's assertion prints it.
        for (int i = 0; i < 200 && !result.getText().toString().contains(until); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getText().toString();
    }

    @Test
    public void manifestIsDecodedAndVerified_otherTextIsRefused() throws Exception {
        StandIns.start();
        // The manifest's app_resource_dir points at diy.zth on the local server, which is the URL
        // the screen checks.
        String url = System.getProperty("gslb.theme.example") + "/files/diy.zth";
        Activity activity = Robolectric.buildActivity(ScannerPreviewActivity.class).setup().get();

        // Waiting for "erified" stops the loop on any message containing that text. The assertion
        // below then requires "Verified:" together with the name and the URL.
        String text = pick(activity, qrImage("{\"app_resource_dir\":\"" + url + "\",\"author\":\"Ann\","
                + "\"description\":\"d\",\"id\":\"7\",\"name\":\"Blue\",\"type\":1,\"version\":2}"), "erified");
        assertTrue(text, text.contains("Blue") && text.contains(url) && text.contains("Verified:"));

        // The earlier picker request was used up, so a new one is started.
        activity.findViewById(IdRes.scanPickButton).performClick();
        // Plain text that is not JSON must be refused as a manifest.
        text = pick(activity, qrImage("hello"), "manifest");
        assertTrue(text, text.startsWith("Not a resource manifest"));
    }

    /** A light-on-dark code reads through the inverted source with either binarizer, in turn. */
    @Test
    public void invertedCodeDecodesWithBothBinarizers() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel index i is row-major: x = i % 300 and y = i / 300, so i = 301 is (1, 1). The
            // colours are swapped, so set modules are white on black.
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.WHITE : Color.BLACK;
        }
        // Wraps the RGB source, with a QrDecoder and the same 300 x 300 size, in the inverted
        // view.
        LuminanceSource inverted = new QrDecoder.InvertedSource(new RGBLuminanceSource(300, 300, pixels),
                new QrDecoder(), 300, 300);
        // Both binarizers read the same inverted source, and each must yield "hello".
        assertEquals("hello", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(inverted))).getText());
        assertEquals("hello", new QRCodeReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(inverted))).getText());
    }
}
