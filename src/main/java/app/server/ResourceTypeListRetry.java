/*
 * Replays the resource type list query for the saved owner with retry false, so a second 401 is
 * reported.
 */
package app.server;

class ResourceTypeListRetry implements Runnable {

    ResourceTypeListCallback owner;

    ResourceTypeListRetry(ResourceTypeListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryResourceTypeList(owner.typeOwner, owner.parseCallback, false);
    }

}
