package presenter;

/**
 * <p>
 * 给针对资源列表的presenter的view，适应于检索等，即非分类/主题/banner等。<br>
 *
 */
public interface ThemeListView {

    /**
     * 释放资源
     */
    void release();

    /**
     * 取消列表的网络请求
     */
    void cancelRequests();

    /**
     * 上拉刷新或者下拉刷新
     *
     * @param keyword       检索文字
     * @param order         排序
     * @param pageNo        请求页数
     * @param resType       资源类型
     * @param refreshType   刷新类型
     * @param classifyType  分类类型
     * @param currentStatus 当前状态
     */
    void loadThemes(final String keyword, int order, int pageNo, String resType, String refreshType, String classifyType, int currentStatus);
}
