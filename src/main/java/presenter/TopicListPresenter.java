package presenter;

/**
 * <p>
 * 针对主题列表的presenter，<br>
 * 处理网络请求；请求结果缓存<br>
 *
  */
public interface TopicListPresenter {
    /**
     * 释放资源
     */
    void release();

    /**
     * 取消主题列表的网络请求
     */
    void cancelTopicListRequest();

    /**
     * 向服务器加载主题列表
     *
     * @param displayType box|banner，主题大图小图
     * @param op 资源类型，WALLPAPER or Theme
     */
    void loadTopicList(int displayType, String op);
}
