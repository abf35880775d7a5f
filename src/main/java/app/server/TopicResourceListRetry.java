/*
 * Replays the topic resource query with the saved resolution, id and path and retry false, so a
 * second 401 is reported.
 */
package app.server;

class TopicResourceListRetry implements Runnable {

    private final TopicResourceListCallback owner;

    TopicResourceListRetry(TopicResourceListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryTopicResourceList(owner.resolutionCode, owner.id, owner.pathSuffix,
                owner.parseCallback, false);
    }

}
