/*
 * Reissues the UGC theme list query with the arguments saved in its callback, passing false so a
 * second 401 reports an error.
 */
package app.server;

class DiyThemesRetry implements Runnable {

    private final DiyThemesCallback owner;

    DiyThemesRetry(DiyThemesCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryDiyThemesList(owner.pageNum, owner.pageSize, owner.sort,
                owner.parseCallback, false);
    }

}
