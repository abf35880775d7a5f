package presenter;

/**
 * <p>
 * 监听类型变化（更新明细总览），线上或者本地预览
 *
 * @see ThemeListView
 */
public interface ThemePreviewView {

    /**
     * 显示加载提示信息
     */
    void showPreviewLoading();

    /**
     * 网络请求成功，预览请求成功
     *
     * @param code     成功代码
     * @param response 网络请求返回原始数据
     */
    void showPreviewSuccess(int code, String response);

    /**
     * 网络请求失败，预览查询返回失败
     *
     * @param code     错误代码
     * @param response 网络请求返回原始数据
     */
    void showPreviewError(int code, String response);

    /**
     * 显示标题
     *
     * @param title 标题
     */
    void showPreviewTitle(String title);

    /**
     * 显示进度
     *
     * @param position 进度值[0~100]
     */
    void setPreviewProgress(int position);

    /**
     * 显示主题图片
     *
     * @param type 主题类型
     * @param path 图片路径
     */
    void showPreviewItem(int type, String path);

    /**
     * 显示明细
     *
     * @param type    主题类型
     * @param startId 预览明细地址
     * @param name    主题名
     */
    void showPreviewDetails(int type, String startId, String name);

    /**
     * 线上预览用到
     *
     * @param type   类型
     * @param state  预览图片路径或地址
     * @param result 主题的明细
     */
    void updatePreview(int type, String state, String result);

    /**
     * 显示信息
     *
     * @param message 信息
     */
    void showPreviewMessage(String message);

    /**
     * 显示结果
     *
     * @param path    主题的preview
     * @param message 主题的明细
     */
    void showPreviewResult(String path, String message);

}
