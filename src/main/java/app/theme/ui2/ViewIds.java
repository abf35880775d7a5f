/*
 * Holds integer identifiers of views inside inflated layouts, for lookups such as findViewById.
 * The fields are static but not final, so code can assign new values to them at run time.
 */
package app.theme.ui2;

public abstract class ViewIds {
    public static int titleView = 2131362426;
    public static int subtitleView = 2131362427;
    public static int iconView = 2131362428;
    public static int actionView = 2131362429;
    public static int checkBox = 2131362430;
    public static int progressBar = 2131362431;
    public static int coverView = 2131362432;
    public static int closeButton = 2131362433;
    public static int tabLayout = 2131362434;
    public static int listView = 2131362435;
    public static int gridView = 2131362436;
    public static int footerView = 2131362437;
    public static int headerView = 2131362438;
    public static int searchView = 2131362439;
    public static int badgeView = 2131362440;
    public static int imageView = 2131362441;
    public static int labelView = 2131362442;
    public static int buttonView = 2131362444;
    public static int containerView = 2131362447;
    public static int rootView = 2131362705;
}
