package download;

import java.io.Serializable;

/**
 * One download task as the download code hands it on; its key names the task.
 */
public class DownloadItem {
    private Serializable key;

    public Serializable getKey() {
        return key;
    }
}
