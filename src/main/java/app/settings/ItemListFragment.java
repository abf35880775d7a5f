package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.apps.AppInfo;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.theme.list.ItemAdapter;

/**
 * Shows a single disabled entry, which is rebuilt each time onResume runs.
 */
public class ItemListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listView;

    private ItemAdapter itemListAdapter;

    private void loadThemeData() {
        // A fresh list is built on every call, so each rebuild hands the adapter exactly one item.
        ArrayList<AppInfo> arrayList = new ArrayList<>();
        AppInfo appInfo = new AppInfo(getResources().getString(StringRes.itemTitle), "", 0, getResources().getDrawable(DrawableIds.itemIcon));
        appInfo.enabled = false;
        arrayList.add(appInfo);
        itemListAdapter.setItems(arrayList);
        itemListAdapter.notifyDataSetChanged();
    }




    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragmentItemList, container, false);
        listView = (ListView) view.findViewById(IdRes.listView);
        listView.setOnItemClickListener(this);
        // The adapter exists only from this point on. loadThemeData uses it, so onResume must not run
        // before onCreateView.
        itemListAdapter = new ItemAdapter(getActivity());
        listView.setAdapter(itemListAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public int getItemCount() {
        // Returns 0 until onCreateView has created the adapter.
        return itemListAdapter == null ? 0 : itemListAdapter.getCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rebuild the list contents each time this lifecycle callback runs
        loadThemeData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
