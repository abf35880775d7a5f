package app.resources;

/**
 * Receives the file of an image the user picked in another app.
 */
public interface ImagePickerCallback {

    /**
     * path is null when the image could not be read. copied is true when path is a copy made for
     * this pick, which the receiver deletes once done with it.
     */
    void onImagePicked(String path, boolean copied);
}
