/*
 * Turns the response body into a String through the shared StringConverter, then closes the
 * response; subclasses still implement onSuccess.
 */
package net.melsatia;

import converter.StringConverter;

import okhttp3.Response;

public abstract class StringCallback extends NetCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        String value = StringConverter.getInstance().convertSuccess(response);
        response.close();
        return value;
    }

}
