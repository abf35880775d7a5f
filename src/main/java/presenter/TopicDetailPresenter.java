package presenter;

/**
 * <p>
 * 针对主题明细的presenter，用于处理主题明细<br>
 * 处理网络请求；请求结果缓存<br>
 *
 * see {@link TopicDetailPresenterImpl}
 */
public interface TopicDetailPresenter {

    /**
     * 释放资源
     */
    void release();

    /**
     * 取消主题明细的网络请求
     */
    void cancelTopicDetailRequest();

    /**
     * 向服务器加载主题明细
     */
    void loadTopicDetail(final String sortType, int resolution, final int topicId);
	
}
