package presenter;

import java.util.ArrayList;

/**
 * <p>
 * 给针对资源列表的presenter的view，适应于检索、排行榜、分类/主题/banner等
 *
  */
public interface ResourceListView {

    /**
     * 显示空白
     */
    void showEmpty();

    /**
     * 成功
     *
     * @param code   成功代码
     * @param result 返回json数据
     */
    void showSuccess(int code, String result);

    /**
     * 错误
     *
     * @param code 错误代码
     * @param json 错误json
     */
    void showError(int code, String json);

    /**
     * 显示标题
     *
     * @param title 标题
     */
    void showTitle(String title);

    /**
     * 加载进度
     *
     * @param progress 0~100
     */
    void setProgress(int progress);

    /**
     * 显示主题的preview
     *
     * @param param     状态吗
     * @param imagePath 预览图片路径或地址
     */
    void showItem(int param, String imagePath);

    /**
     * 显示明细
     *
     * @param param     状态码
     * @param iconPath  标识
     * @param imagePath 标识
     * @param totalSize 标识
     * @param name      资源名
     */
    void showDetails(int param, boolean iconPath, boolean imagePath, boolean totalSize, String name);

    /**
     * 隐藏显示
     */
    void hideAll();

    /**
     * 展示列表
     *
     * @param title 列表标题，比如：content
     * @param list  展示的数据
     */
    void showList(String title, ArrayList list, int layout);

    /**
     * 上拉，添加数据
     *
     * @param title 列表标题，比如：content
     * @param list  数据
     */
    void appendList(String title, ArrayList list, int layout);

    /**
     * 位置记录
     *
     * @param mListPosition 滑动记录
     */
    void setPosition(int mListPosition);

    /**
     * 记录上拉刷新是已请求页数
     *
     * @param page
     */
    void setCount(int page);

    /**
     * 刷新列表
     */
    void refresh();

    /**
     * 显示更新
     *
     * @param type  类型，图片或者图标
     * @param path  路径图片路径
     * @param event 结果
     */
    void updateItem(int type, String path, boolean event);

    /**
     * 显示状态
     *
     * @param state      状态
     * @param result     内容
     * @param flag       标识
     * @param secondFlag 标识
     */
    void updateStatus(int state, String result, boolean flag, boolean secondFlag);

    /**
     * 更新状态,更新下载、安装、应用、错误
     *
     * @param type      更新UI标识
     * @param path      路径图片路径
     * @param flag      标识
     * @param extraFlag 标识
     */
    void updateState(int type, String path, boolean flag, boolean extraFlag);

    /**
     * 显示信息
     *
     * @param message 信息
     */
    void showMessage(String message);

    /**
     * 显示结果
     *
     * @param result 主题的preview
     * @param json   主题的明细
     */
    void showResult(int result, String json);

    /**
     * 显示索引
     *
     * @param data 现实索引
     */
    void showIndex(int data);
}
