/*
 * Plain data holder for one wallpaper's id, title, cover path and thumbnail path, with public
 * fields plus getters and setters.
 */
package wallpaper;

public class WallpaperItem {

    /**
     * No setter is declared, so only code inside this class can change it from 0.
     */
    private int downloadCount;
    private boolean selected = false;

    public int id;
    public String title;
    public String coverPath;
    public String thumbnailPath;


    public String getCoverPath() {
        return coverPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public int getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }




    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }



    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }



    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
