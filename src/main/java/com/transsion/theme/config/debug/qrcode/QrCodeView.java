/*
 * Extends ThemeDetailView with a nested holder of static callbacks. Each callback takes the
 * QrCodeView it concerns plus event data, such as a status, a progress value, an error code, a
 * scanned or decoded string, a size or a list of items.
 */
package com.transsion.theme.config.debug.qrcode;

import app.apps.ThemeInfo;

import app.view.ThemeDetailView;

import java.util.ArrayList;

public interface QrCodeView extends ThemeDetailView {

    /**
     * Every method here has an empty body, so calling one has no effect. Each is static and
     * receives the view as an argument instead of acting on an instance.
     */
    abstract class QrCodeViewAdapter {
        public static void onStatusChanged(QrCodeView qrCodeView, int status) {
        }

        public static void onResultReceived(QrCodeView qrCodeView, ThemeInfo themeItem) {
        }

        public static void onProgress(QrCodeView qrCodeView, int progress) {
        }

        public static void onError(QrCodeView qrCodeView, int errorCode) {
        }

        public static void onTimeout(QrCodeView qrCodeView, int timeoutSeconds) {
        }

        public static void onCodeScanned(QrCodeView qrCodeView, String codeText, int scanType) {
        }

        public static void onCameraChanged(QrCodeView qrCodeView, int cameraId) {
        }

        public static void onTextChanged(QrCodeView qrCodeView, String newText) {
        }

        public static void onReset(QrCodeView qrCodeView) {
        }

        public static void onFocusChanged(QrCodeView qrCodeView, int focusMode) {
        }

        public static void onDecoded(QrCodeView qrCodeView, String decodedText, int decodedFormat) {
        }

        public static void onDelay(QrCodeView qrCodeView, long delayMillis) {
        }

        public static void onItemsAdded(QrCodeView qrCodeView, ArrayList items) {
        }

        public static void onItemsRemoved(QrCodeView qrCodeView, ArrayList items) {
        }

        public static void onMessage(QrCodeView qrCodeView, String message) {
        }

        public static void onSizeChanged(QrCodeView qrCodeView, int width, int height) {
        }
    }
}
