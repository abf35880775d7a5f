package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.transsion.theme.R;

/**
 * View binding of the layout local_res_header, the row above the local resource grid with the
 * system font entry.
 */
public final class LocalResHeaderBinding {
    private final View rootView;
    public final View systemFontEntry;

    private LocalResHeaderBinding(View rootView) {
        this.rootView = rootView;
        this.systemFontEntry = rootView.findViewById(R.id.system_font_entry);
    }

    public View getRoot() {
        return rootView;
    }

    public static LocalResHeaderBinding inflate(LayoutInflater inflater) {
        return new LocalResHeaderBinding(inflater.inflate(R.layout.local_res_header, null, false));
    }
}
