/*
 * Replays the topic query with the saved resolution and type and retry false, so only one refresh
 * is tried.
 */
package app.server;

class ThemeTopicListRetry implements Runnable {

    private final ThemeTopicListCallback owner;

    ThemeTopicListRetry(ThemeTopicListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryThemeTopicList(owner.resolutionCode, owner.type, owner.parseCallback, false);
    }

}
