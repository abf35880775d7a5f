package presenter;

/**
 * <p>
 * 专门针对明细的presenter，用于处理资源明细
 * 处理网络请求；请求结果缓存
  */

public interface ThemeDownloadPresenter {
    /**
     * 释放资源
     */
    void release();

    /**
     * 取消网络请求
     */
    void fetchThemeData();

    /**
     * 向服务器获取主题的明细
     */
    void loadThemeData(int themeType, int resId, String resourceType);
}
