package wallpaper.download;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * Download callback that saves the response body through a {@link FileDownloadConverter}
 * and closes the response afterwards.
 *
 * @see FileDownloadConverter
 */
public abstract class FileDownloadCallback extends com.lzy.okgo.callback.AbsCallback {
    private final FileDownloadConverter converter;
    
    /**
     * Creates a new FileDownloadCallback with the specified directory and filename.
     * 
     * @param dir directory to save the downloaded file
     * @param fileName name for the downloaded file
     */
    public FileDownloadCallback(String dir, String fileName) {
        // The converter reports progress back to this callback through downloadProgress.
        converter = new FileDownloadConverter(dir, fileName);
        converter.setCallback(this);
    }
    
    /**
     * Converts the response to a file and closes the response in a finally block.
     * 
     * @param response the HTTP response to convert
     * @return the downloaded file
     * @throws IOException if an I/O error occurs during download
     */
    @Override
    public File convertSuccess(Response response) throws IOException {
        // The finally block closes the response even when writing the file throws, so the
        // connection is always released.
        try {
            return converter.convertSuccess(response);
        } finally {
            response.close();
        }
    }
}
