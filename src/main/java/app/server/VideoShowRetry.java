/*
 * Reissues the video theme list query with the saved page and sort and retry false, so a second
 * 401 is reported.
 */
package app.server;

class VideoShowRetry implements Runnable {

    private final VideoShowCallback owner;

    VideoShowRetry(VideoShowCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryVideoShowList(owner.pageNum, owner.pageSize, owner.sort,
                owner.parseCallback, false);
    }

}
