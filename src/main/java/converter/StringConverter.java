/*
 * Turns an OkHttp response into its body text through one shared instance.
 */
package converter;

import java.io.IOException;

import okhttp3.Response;

public class StringConverter implements ResponseConverter {

    @Override
    public String convertSuccess(Response response) throws IOException {
        return response.body().string();
    }

    public static StringConverter getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class, and with it INSTANCE, is loaded only on the first getInstance call.
     */
    private abstract static class Holder {
        private static StringConverter INSTANCE = new StringConverter();
    }
}
