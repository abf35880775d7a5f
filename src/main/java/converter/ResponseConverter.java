package converter;

import okhttp3.Response;

/**
 * 抽象转换类
 */
public interface ResponseConverter {

    /**
     * 返回成功后的数据
     */
    Object convertSuccess(Response response) throws Exception;
}
