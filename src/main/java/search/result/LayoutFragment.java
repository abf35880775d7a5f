/*
 * Fragment that only inflates a fixed layout and adds no behaviour.
 */
package search.result;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources.LayoutRes;

public class LayoutFragment extends Fragment {
    public LayoutFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework, not the inflater, adds the
        // returned view to container.
        View rootView = inflater.inflate(LayoutRes.fragment_layout, container, false);
        return rootView;
    }
}
