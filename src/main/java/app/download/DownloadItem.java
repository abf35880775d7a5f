package app.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One download task of ThemeSdk: its key, where the file goes, how far it has come and who is
 * told about it. The state is one of the constants below.
 */
public class DownloadItem {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int FINISHED = 4;
    public static final int ERROR = 5;

    private final String id;
    private final String saveDir;
    private final String fileName;
    final List<DownloadListener> listeners = new ArrayList<>();
    volatile int state = NONE;
    volatile float progress;

    DownloadItem(String id, String saveDir, String fileName) {
        this.id = id;
        this.saveDir = saveDir;
        this.fileName = fileName;
    }

    public String getId() {
        return id;
    }

    /** The folder the file is written to. */
    public String getSaveDir() {
        return saveDir;
    }

    public String getFilePath() {
        return saveDir + File.separator + fileName;
    }

    /** From 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public synchronized void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Nobody is told about this task any more. */
    public synchronized void clearListeners() {
        listeners.clear();
    }

    synchronized List<DownloadListener> listenersCopy() {
        return new ArrayList<>(listeners);
    }
}
