/*
 * View ids that createDialog looks up in the inflated layout to fill texts and attach listeners.
 * ButtonClickListener compares a clicked view's id with agreeButton and rejectButton to choose
 * between agree and refuse.
 */
package gdpr;

/**
 * Unlike the other id holders, these values come from the generated R class.
 */
public abstract class ViewIds {
    /**
     * 根布局
     */
    public static int dialogRoot = R.id.dialogRoot;
    /**
     * 内容层
     */
    public static int scrollContainer = R.id.scrollContainer;
    /**
     * 内容区域TextView
     */
    public static int bodyText = R.id.bodyText;
    /**
     * 页脚布局
     */
    public static int footerLayout = R.id.footerLayout;
    /**
     * 同意按钮
     */
    public static int agreeButton = R.id.agreeButton;
    /**
     * 拒绝按钮
     */
    public static int rejectButton = R.id.rejectButton;

    /**
     * 标题文本控件
     */
    public static int titleText = R.id.titleText;
    /**
     * 图标ImageView
     */
    public static int iconView = R.id.iconView;
    /**
     * 终端使用告知文本控件
     */
    public static int announcementText = R.id.announcementText;
    /**
     * 分割线
     */
    public static int divider = R.id.divider;

}
