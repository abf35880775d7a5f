/*
 * Static helper that returns a file's SHA-256 digest as a lowercase hex string, or null when the
 * path is not a regular file or reading fails.
 */
package com.transsion.resource.theme;

import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

public class SHA256Util {

    private static final String TAG = "SHA256Util";

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private SHA256Util() {
        throw new UnsupportedOperationException("SHA256Util:does not support creating the current instance！");
    }

    /**
     * filePath must be non-null, since new File(null) throws NullPointerException outside the try.
     */
    public static String getFileSha(String filePath) {
        String sha256Hash = null;
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            try {
                try (
                    RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");
                ) {
                    MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
                    byte[] buffer = new byte[16 * 1024];
                    long read = 0;
                    // 计算文件的字节长度
                    long length = randomAccessFile.length();
                    // 一直读到文件结尾
                    while (read < length) {
                        // Each pass reads at most one 16 KiB buffer: a 40000-byte file is read as
                        // 16384, 16384, then 7232 bytes.
                        long readLength = length - read >= buffer.length ? buffer.length : length - read;
                        int count = (int)readLength;
                        // 读取readLength个字节数据到buffer, 从下标为0的位置开始到readLength
                        randomAccessFile.read(buffer, 0, count);
                        // 根据readLength刷新数据并生成哈希码
                        sha256Digest.update(buffer, 0, count);
                        // 记录总共已经读取到的字节数
                        read = (1 * read) + count;
                    }
                    byte[] fileBytes = sha256Digest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte fileByte : fileBytes) {
                        // Masking with 0xff stops sign extension, so byte -1 gives "ff", not
                        // "ffffffff". A one-digit result such as "a" is padded to "0a", so the
                        // 32-byte digest always gives 64 characters.
                        String hex = Integer.toHexString(0xff & fileByte);
                        if (hex.length() == 1) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    }
                    //To hexadecimal
                    sha256Hash = sb.toString();
                    Log.d(TAG, "checkFileSha256 path:" + filePath + " hash:" + sha256Hash);
                }
            } catch (Exception e) {
                // A failure before the hex string is built leaves sha256Hash null, and null is
                // what the method returns.
                Log.e(TAG, "checkFileSha256 failed! path:" + filePath + " hash:" + sha256Hash, e);
            }
        }
        return sha256Hash;
    }

}
