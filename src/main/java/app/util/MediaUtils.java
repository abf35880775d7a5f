/*
 * Copies one track out of a media file into a new MP4, and copies content behind a content or file
 * Uri into a local File. extractMedia feeds samples from MediaExtractor into MediaMuxer one at a
 * time until the extractor runs dry, and carries over a right-angle video rotation. getFileFromUri
 * chooses a path by scheme. For content Uris it reads the display name through the content
 * resolver; getPathFromInputStreamUri then opens the stream and saveStreamToFile writes it under
 * fileDir with that name. Failures are logged when DebugConfig.debugEnabled is set and come back
 * as false or null.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public abstract class MediaUtils {

    /**
     * mediaType is a MIME prefix such as "video/" or "audio/", and only the first track whose MIME
     * starts with it is copied. The method returns true only after the muxer stops at end of
     * stream. It returns false if no track matches or anything throws. The finally block releases
     * the extractor, and the muxer if it was created.
     */
    public static boolean extractMedia(String inputFile, String outputFile, String mediaType) {
        if (DebugConfig.debugEnabled) {
            Log.d("MediaUtils", "extractMedia() start inputPath=" + inputFile + " >>outputPath=" + outputFile + " >>type=" + mediaType);
        }

        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaFormat mediaFormat = null;
        MediaMuxer mediaMuxer = null;
        try {
            mediaExtractor.setDataSource(inputFile);
            int trackCount = mediaExtractor.getTrackCount();
            // -1 means "not found" for the track and "unknown" for the rotation; rotation stays -1
            // unless a video format carries KEY_ROTATION.
            int trackIndex = -1, videoRotation = -1;
            // Scanning input source file to obtain the track index of the mediaType.
            for (int index = 0; index < trackCount; index++) {
                mediaFormat = mediaExtractor.getTrackFormat(index);
                String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith(mediaType)) {
                    trackIndex = index;
                    break;
                }
            }
            // No track of the requested type.
            if (trackIndex == -1) {
                return false;
            }
            // KEY_MAX_INPUT_SIZE sizes the sample buffer. If the track format lacks it, getInteger
            // throws and the outer catch returns false.
            int videoMaxInputSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            try {
                // Only video reads these keys. A failure here is logged and ignored, so the copy
                // still goes ahead, and rotation may stay -1, which means no orientation hint is
                // set.
                if ("video/".equals(mediaType)) {
                    int videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        videoRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    if (DebugConfig.debugEnabled) {
                        Log.d("MediaUtils", "width=" + videoWidth + "height=" + videoHeight + "rotation=" + videoRotation);
                    }
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d("MediaUtils", "get video path error=" + e);
                }
            }
            //select the track.
            mediaExtractor.selectTrack(trackIndex);
            // The output is always MPEG-4, whatever the input container is. MediaMuxer needs
            // addTrack to be called before start().
            mediaMuxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            //track index inside the muxer.
            int videoTrackIndex = mediaMuxer.addTrack(mediaFormat);
            // setOrientationHint accepts only these four angles. The -1 "unknown" value skips it,
            // so the output keeps the default orientation.
            if (videoRotation == 0 || videoRotation == 90 || videoRotation == 180 || videoRotation == 270) {
                mediaMuxer.setOrientationHint(videoRotation);
            }
            ByteBuffer buffer = ByteBuffer.allocate(videoMaxInputSize);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            //start muxer
            mediaMuxer.start();
            while (true) {
                // readSampleData returns a negative size once the selected track has no more
                // samples, which ends the copy and stops the muxer.
                int sampleDataSize = mediaExtractor.readSampleData(buffer, 0);
                if (sampleDataSize < 0) {
                    //deselect the track.
                    mediaExtractor.unselectTrack(trackIndex);
                    mediaMuxer.stop();
                    return true;
                }
                // Offset is 0 because each sample is read into the start of the buffer. Flags and
                // timestamp must be taken for this sample before advance() moves to the next one.
                bufferInfo.size = sampleDataSize;
                bufferInfo.flags = mediaExtractor.getSampleFlags();
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                mediaMuxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
                mediaExtractor.advance();
            }
        } catch (Exception e2) {
            if (DebugConfig.debugEnabled) {
                Log.d("MediaUtils", "extractMedia() error=" + e2);
            }
            return false;
        } finally {
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            mediaExtractor.release();
        }
    }

    /**
     * Writes the stream into fileDir under the last path component of fileName, deleting any
     * existing file of that name first. Names that are empty, "." or ".." give null. On a read or
     * write error the partial file is deleted and null is returned. A null stream returns null
     * without touching disk. The input stream is not closed here; getPathFromInputStreamUri closes
     * it.
     */
    private static File saveStreamToFile(Context context, InputStream inputStream, String fileDir, String fileName) {
        FileOutputStream fos = null;
        File file = null;
        if (inputStream != null) {
            byte[] buf = new byte[8192];
            int len;
            try {
                // getName keeps only the last component, so "x/y/clip.mp4" becomes "clip.mp4" and
                // is written directly in fileDir.
                String baseName = new File(fileName).getName();
                if (TextUtils.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName)) {
                    return null;
                }
                file = new File(fileDir, baseName);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                while (true) {
                    len = inputStream.read(buf);
                    if (len != -1) {
                        fos.write(buf, 0, len);
                    } else {
                        fos.flush();
                        return file;
                    }
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d("MediaUtils", "createTemporalFileFrom error =" + e);
                }
                if (file != null) {
                    file.delete();
                }
                return null;
            } finally {
                FileUtil.closeQuietly(fos);
            }
        }

        return file;
    }

    /**
     * Looks up the Uri's DISPLAY_NAME to name the copy, then copies the content into fileDir. If
     * the query throws or gives no cursor, fileName stays empty, getPathFromInputStreamUri skips
     * the copy, and null is returned.
     */
    private static File getFileFromContentUri(Uri contentUri, Context context, String fileDir) {
        if (contentUri == null || context == null) {
            return null;
        }
        File file = null;
        String fileName = "";
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, filePathColumn, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                fileName = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.d("MediaUtils", "get filePath error =" + e);
            }
        } finally {
            FileUtil.closeQuietly(cursor);
        }
        filePath = getPathFromInputStreamUri(context, contentUri, fileDir, fileName);
        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Content Uris are copied into fileDir, while file Uris map straight to their path with no
     * copy. Other schemes, or a null Uri, give null.
     */
    public static File getFileFromUri(Uri uri, Context context, String fileDir) {
        File file = null;
        if (uri != null) {
            String url = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(url)) {
                file = getFileFromContentUri(uri, context, fileDir);
            } else if (ContentResolver.SCHEME_FILE.equals(url)) {
                file = new File(uri.getPath());
            }
        }
        return file;
    }

    /**
     * Returns the copied file's path, or null when the Uri has no authority, fileName is empty,
     * opening the stream throws, or the copy fails. The finally block closes the opened stream.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileDir, String fileName) {
        InputStream input = null;
        String inputStreamFilePath = null;
        String authority = uri.getAuthority();
        if (authority != null && !TextUtils.isEmpty(fileName)) {
            try {
                input = context.getContentResolver().openInputStream(uri);
                File file = saveStreamToFile(context, input, fileDir, fileName);
                if (file != null) {
                    inputStreamFilePath = file.getPath();
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled) {
                    Log.d("MediaUtils", "getPathFromInputStreamUri error =" + e);
                }
            } finally {
                FileUtil.closeQuietly(input);
            }
        }
        return inputStreamFilePath;
    }

}
