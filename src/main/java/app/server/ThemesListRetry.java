/*
 * Reissues the theme list query with every saved filter and retry false, so the empty and
 * non-positive checks in ServerManager apply the same way and a second 401 is reported.
 */
package app.server;

class ThemesListRetry implements Runnable {

    private final ThemesListCallback owner;

    ThemesListRetry(ThemesListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.serverManager.queryThemesList(owner.pathSuffix, owner.pageNum, owner.pageSize,
                owner.sort, owner.tag, owner.type, owner.typeId, owner.isFree, owner.parseCallback,
                false);
    }

}
