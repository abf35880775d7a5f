/*
 * Reruns the wallpaper list query with the saved path, paging, type and tag and retry false, so
 * only one refresh is tried.
 */
package app.server;

class WallpaperListRetry implements Runnable {

    private final WallpaperListCallback owner;

    WallpaperListRetry(WallpaperListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryWallpaperList(owner.pathSuffix, owner.pageNum, owner.pageSize,
                owner.type, owner.tag, owner.parseCallback, false);
    }

}
