/*
 * Reruns the search with every saved argument and retry false, so a repeated 401 ends in onCount
 * and not in another refresh.
 */
package app.server;

class SearchResourceRetry implements Runnable {

    private final SearchResourceCallback owner;

    SearchResourceRetry(SearchResourceCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.querySearchResources(owner.keyWord, owner.resType, owner.pageNum,
                owner.pageSize, owner.pathSuffix, owner.parseCallback, false);
    }

}
