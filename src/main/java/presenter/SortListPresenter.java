package presenter;

/**
 * <p>
 * 针对分类列表的presenter，用于处理分类列表<br>
 * 处理网络请求；请求结果缓存<br>
 *
  */
public interface SortListPresenter {

    /**
     * 释放资源
     */
    void release();

    /**
     * 取消分类列表的网络请求
     */
    void fetchSortList();

    /**
     * 向服务器加载分类列表
     *
     * @param sortType 资源类型
     */
    void loadSortList(String sortType);
}
