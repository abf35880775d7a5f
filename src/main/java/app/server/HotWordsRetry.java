/*
 * Reruns the hot-words query for the saved type with retry off, so a second 401 reports an error.
 */
package app.server;

class HotWordsRetry implements Runnable {

    private final HotWordsCallback owner;

    HotWordsRetry(HotWordsCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryHotWords(owner.type, owner.parseCallback, false);
    }

}
