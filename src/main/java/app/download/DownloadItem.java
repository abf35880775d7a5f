package app.download;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import request.BaseRequest;

/**
 * One download task of ThemeSdk: its id (the resource id), the request it fetches, where the file
 * goes, how far it got and who listens. States: 0 none, 1 waiting, 2 downloading, 3 paused,
 * 4 finished, 5 failed.
 */
public class DownloadItem {
    private final String id;
    private Serializable key;
    private BaseRequest request;
    private String fileName;
    private String saveDir;
    private String filePath;
    private volatile int state;
    private volatile float progress;
    private int flag;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    DownloadItem(String id, String fileName, String saveDir, BaseRequest request) {
        this.id = id;
        this.fileName = fileName;
        this.saveDir = saveDir;
        this.filePath = saveDir + File.separator + fileName;
        this.request = request;
    }

    public String getId() {
        return id;
    }

    /**
     * What the task was marked with: the theme name, or "paid_theme"/"trial_paid_theme" for a paid
     * or trial download.
     */
    public Serializable getKey() {
        return key;
    }

    public void setExtra(Serializable key) {
        this.key = key;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The part downloaded, 0 to 1.
     */
    public float getProgress() {
        return progress;
    }

    void setProgress(float progress) {
        this.progress = progress;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    List<DownloadListener> getListeners() {
        return listeners;
    }
}
