/*
 * Fetches the same resource id and path again with retry false, so a second 401 is reported.
 */
package app.server;

class SingleResourceRetry implements Runnable {

    private final SingleResourceCallback owner;

    SingleResourceRetry(SingleResourceCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.querySingleResource(owner.id, owner.pathSuffix, owner.parseCallback,
                false);
    }

}
