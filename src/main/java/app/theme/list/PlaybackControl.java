package app.theme.list;

/**
 * Interface for playback control.
 */
public interface PlaybackControl {

    boolean isPrepared();

    void setProgress(int progress);

    void stop();
}
