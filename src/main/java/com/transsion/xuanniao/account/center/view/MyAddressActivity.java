/*
 * Runs the screen that lists the user's saved addresses. The list comes from the "addresses" extra
 * or is loaded by MyAddressPresenter, which delivers it to showAddresses. showAddresses switches
 * between the empty view and a RecyclerView backed by AddressAdapter. Adding opens
 * EditAddressActivity for a result and reloads the list on RESULT_OK. Leaving through back or home
 * returns the presenter's list under "addresses". A reload page is shown while no list is held and
 * no usable network is found.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AddressListView;
import app.account.MyAddressPresenter;
import app.base.BaseActivity;
import app.overscroll.OverscrollEffects;
import log.AccountLog;
import ui.reload.ReloadView;
import res.Ids;
import res.Layouts;
import app.common.res.StringRes;
import analytics.AccountTracker;
import util.CastUtils;
import ui.ClickHandler;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;

import java.util.ArrayList;

public class MyAddressActivity extends BaseActivity implements AddressListView {
    public static final int DEFAULT_INDEX = 0;

    public MyAddressPresenter presenter;
    public RecyclerView recyclerView;
    public AddressAdapter adapter;
    public Button addButton;
    /**
     * Matched in onActivityResult to pick out the result from EditAddressActivity.
     */
    public int editRequestCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.xn_acc_activity_my_address);
        presenter = new MyAddressPresenter();
        presenter.delegate = this;
        // A non-empty list from the caller is only counted for tracking; a null or empty list
        // triggers loadAddresses(false).
        presenter.addresses = (ArrayList) getIntent().getSerializableExtra("addresses");
        ArrayList addresses = presenter.addresses;
        if (addresses != null && addresses.size() != 0) {
            AccountTracker.get(this).trackAddressCount(presenter.addresses.size());
        } else {
            presenter.loadAddresses(false);
        }
        getActionBar().setTitle(getString(StringRes.my_address_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(Ids.address_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RelativeLayout buttonLayout = findViewById(Ids.address_list_button_layout);
        addButton = findViewById(Ids.address_list_add_button);
        addButton.setOnClickListener(new AddButtonClickListener());
        OverscrollEffects.apply(recyclerView, 0);
        ((OverBoundNestedScrollView) findViewById(Ids.address_scrollview)).enableOverBound();
        // Called even when the list is null, so the empty view shows until the presenter delivers
        // data.
        showAddresses(presenter.addresses);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload state is checked again on each resume, and the bottom spacer is sized to the
        // navigation bar height.
        updateReloadState();
        View bottomPadding = findViewById(Ids.lay_bottom_padding);
        ViewGroup.LayoutParams params = bottomPadding.getLayoutParams();
        params.height = getNavigationBarHeight();
        bottomPadding.setLayoutParams(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            // The list is saved only once an adapter exists, which happens after a non-empty list
            // has been shown.
            outState.putSerializable("addressData", adapter.addresses);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList newAddresses = CastUtils.cast(savedInstanceState.get("addressData"),
                ArrayList.class);
        // Without an adapter the restored list is dropped, but updateAddButton still runs.
        if (adapter != null && presenter != null) {
            presenter.addresses = newAddresses;
            adapter.addresses = newAddresses;
            adapter.notifyDataSetChanged();
        }
        updateAddButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == editRequestCode && resultCode == RESULT_OK) {
            showToast(getString(StringRes.address_saved));
            // With four rows shown, the button is disabled at once. updateAddButton recomputes it
            // when the reloaded list reaches showAddresses.
            if (adapter != null && adapter.getItemCount() == 4) {
                addButton.setEnabled(false);
            }
            presenter.loadAddresses(false);
        }
    }

    public class AddButtonClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == Ids.address_list_add_button) {
                AccountTracker.get(MyAddressActivity.this).trackAddAddress();
                Intent intent = new Intent(MyAddressActivity.this, EditAddressActivity.class);
                // Passes a string resource id, which EditAddressActivity sets as its action bar
                // title.
                intent.putExtra("title", StringRes.add_address_title);
                startActivityForResult(intent, editRequestCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the current list under "addresses" with RESULT_OK, the same result the home
        // button returns.
        Intent intent = new Intent();
        intent.putExtra("addresses", presenter.addresses);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("addresses", presenter.addresses);
            setResult(RESULT_OK, intent);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // 地址不足 5 条时才允许继续添加
    public final void updateAddButton() {
        // Adding is allowed below five addresses: a list of 4 enables the button and a list of 5
        // disables it. A null presenter or list leaves the button unchanged.
        if (presenter != null && presenter.addresses != null) {
            addButton.setEnabled(presenter.addresses.size() < 5);
        }
    }

    @Override
    public void showAddresses(ArrayList data) {
        updateReloadState();
        if (data == null || data.size() == 0) {
            findViewById(Ids.address_scrollview).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            findViewById(Ids.address_scrollview).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new AddressAdapter(this, data);
                adapter.listener = new ItemClickHandler();
                recyclerView.setAdapter(adapter);
            } else {
                adapter.addresses = data;
                adapter.notifyDataSetChanged();
            }

            AccountLog.e("MyAddressActivity", "fillDataToPage addresses size := " + (data.isEmpty() ? 0 : data.size()));
            updateAddButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's reference so it no longer holds this finished activity.
        presenter.delegate = null;
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    public ReloadView reloadView;

    // 没有地址数据且无可用网络时显示重新加载页
    public final void updateReloadState() {
        boolean disable = false;
        if (presenter.addresses == null) {
            disable = true;
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        disable = networkCapabilities == null || !(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (disable) {
            // The reload view is created once, and its reload action calls loadAddresses(true).
            if (reloadView == null) {
                reloadView = new ReloadView(this);
                reloadView.setReload(new ReloadView.OnReloadListener() {
                    @Override
                    public void onReload() {
                        presenter.loadAddresses(true);
                    }
                });
            }
            reloadView.attachTo(this);
        } else {
            if (reloadView != null) {
                reloadView.detachFrom(this);
            }
        }
    }



    /**
     * Lets the address rows reach this screen.
     */
    public class ItemClickHandler implements AddressAdapter.AddressItemListener {
        /**
         * Holds the enclosing activity, the same object as MyAddressActivity.this.
         */
        public final MyAddressActivity owner = MyAddressActivity.this;
    }
}
