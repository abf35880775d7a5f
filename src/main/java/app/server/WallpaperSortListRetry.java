/*
 * Replays the sorted wallpaper query with every saved argument and retry false, so the same
 * filters are sent and a repeated 401 reaches onCount instead of a second refresh.
 */
package app.server;

class WallpaperSortListRetry implements Runnable {

    private final WallpaperSortListCallback owner;

    WallpaperSortListRetry(WallpaperSortListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryWallpaperListWithSort(owner.pathSuffix, owner.pageNum,
                owner.pageSize, owner.sort, owner.tag, owner.type, owner.typeId,
                owner.parseCallback, false);
    }

}
