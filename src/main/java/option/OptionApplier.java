package option;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language an app chose for the sign-in screens to the resources they are shown with.
 */
public class OptionApplier {
    private final String languageTag;

    private OptionApplier(String languageTag) {
        this.languageTag = languageTag;
    }

    public static OptionApplier of(String languageTag) {
        return new OptionApplier(languageTag);
    }

    public void apply(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(languageTag));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
