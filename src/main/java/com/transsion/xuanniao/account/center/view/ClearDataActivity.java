/*
 * Lets the user pick a single cloud data category, shown in a list, and clear it. setupList reads
 * the categories once from a CloudItemQuery cursor into the presenter's cloudItems, binds them to
 * a list that allows only one selection, and builds an AvatarRequest whose callback runs
 * clearCloudData or saves the account. Tapping next reports the chosen category names and asks
 * CloudSyncManager for the sync state, then either opens CloudSyncActivity, sends the user to
 * login, or shows an error. Results for request codes 2001 and 2002 go into that AvatarRequest's
 * callback. The loginTimeout extra only adds a tracking event when next is tapped.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.account.AvatarRequest;
import app.account.ClearDataPresenter;
import app.account.ContextView;
import app.base.BaseActivity;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;

import db.CloudItemQuery;
import listadapter.CloudItemAdapter;
import analytics.AccountTracker;
import account.AccountManager;
import sync.CloudSyncManager;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.util.ArrayList;

public class ClearDataActivity extends BaseActivity implements ContextView, View.OnClickListener {

    /**
     * The adapter is rebuilt on every setupList call, while the item list itself lives in the
     * presenter state and is reused.
     */
    public CloudItemAdapter adapter;
    public ClearDataPresenter state;
    public AvatarRequest clearController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_cloud_clear_data);
        state = new ClearDataPresenter();
        state.delegate = this;
        // normal start is false
        state.refreshing = getIntent().getBooleanExtra("loginTimeout", false);
        getActionBar().setTitle(getString(StringRes.cloud_title_clear_data));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setupList();

        AccountTracker.getInstance(this).reportClearDataSource(getIntent().getStringExtra("source"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the nav_bar spacer is resized to the current navigation bar height.
        View view = findViewById(IdRes.nav_bar);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter's delegate is cleared so it keeps no reference to the destroyed activity.
        state.delegate = null;
    }

    public final void setupList() {
        // The query runs only while no items are loaded yet. A null cursor leaves cloudItems null,
        // and the adapter is then built with null.
        if (state.cloudItems == null) {
            Cursor cursor = CloudItemQuery.query(state.getContext());
            if (cursor != null) {
                state.cloudItems = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        CloudItem item = new CloudItem();
                        // Both columns are read as text and parsed. A non-numeric value throws out
                        // of the loop, though finally still closes the cursor.
                        item.resId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("string_id")));
                        item.category = Integer.parseInt(cursor.getString(cursor.getColumnIndex("category")));
                        // WLAN items are left out of the list
                        if (item.category != 3) {
                            state.cloudItems.add(item);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        adapter = new CloudItemAdapter(this, state.cloudItems);
        ListView listView = findViewById(IdRes.clear_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudItemAdapter adapterTemp = adapter;
                for (int i = 0; i < adapterTemp.items.size(); i++) {
                    ((CloudItem) adapterTemp.items.get(i)).select = i == position;
                }
                adapterTemp.notifyDataSetChanged();
            }
        });
        findViewById(IdRes.next).setOnClickListener(this);

        // The account is loaded once from AccountManager when the presenter lacks it, and it may
        // still be null.
        if (state.account == null) {
            state.account = AccountManager.AccountManagerHolder.INSTANCE.getAccount(state.getContext());
        }
        clearController = new AvatarRequest(this, state.account, new AvatarRequest.AvatarRequestCallback() {
            @Override
            public void onClearUpload() {
                clearCloudData();
            }

            @Override
            public void onVerifyPwdFinished() {
                // Marks the account as having a password and saves it, but only when an account
                // exists.
                AccountRes account = state.account;
                if (account != null) {
                    account.existPassword = true;
                    AccountManager.AccountManagerHolder.INSTANCE.saveAccount(state.getContext(), state.account);
                }
            }
        });
    }

    public final void clearCloudData() {
        // No selected ids picks cloud_clear_ing, otherwise cloud_clear_cloud_ing. The same ids are
        // read again for the request.
        showMessageDialog(getString(adapter.getSelectedIds().length == 0 ? StringRes.cloud_clear_ing : StringRes.cloud_clear_cloud_ing));
        AccountTracker.getInstance(this).reportClearStart();
        Log.d("com.palm.id.log", "clearCloudData start");
        CloudSyncManager.getInstance().clearCloudData(ClearDataActivity.this, false, adapter.getSelectedIds(), new CloudSyncManager.CloudClearCallback() {
            @Override
            public void onClearStart() {
            }

            @Override
            public void onClearFinished(int code, String msg) {
                // SUCCESS and CODE_ACCOUNT_UNVERIFIED both open the sync page and finish. A
                // server-side clear failure shows the server's message, and any other code shows
                // the generic failure toast. The dialog is dismissed only on the paths where the
                // activity stays open.
                switch (code) {
                    case CloudSyncManager.SUCCESS:
                    case CloudSyncManager.CODE_ACCOUNT_UNVERIFIED:
                        CloudSyncActivity.start(ClearDataActivity.this, " ");
                        finish();
                        break;
                    case CloudSyncManager.ERROR_LOGIN_TIMEOUT:
                        LoginActivity.start(ClearDataActivity.this, false, true, true, ActivityRequest.REQUEST_ACCOUNT_LOGIN);
                        finish();
                        break;
                    case CloudSyncManager.ERROR_CLEAR_SEVER_DATA_FAILURE:
                        dismissDialog();
                        showToast(msg);
                        break;
                    default:
                        dismissDialog();
                        showToast(getString(StringRes.cloud_clear_cloud_failed));
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results do nothing.
        AvatarRequest controller = clearController;
        // 2001 starts the clear through the callback. 2002 marks the password as existing, and the
        // callback then saves the account.
        if (requestCode == 2001) {
            if (resultCode == RESULT_OK) {
                AvatarRequest.AvatarRequestCallback callback = controller.callback;
                if (callback != null) {
                    callback.onClearUpload();
                }
            }
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            controller.account.existPassword = true;
            AvatarRequest.AvatarRequestCallback callback = controller.callback;
            if (callback != null) {
                callback.onVerifyPwdFinished();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.next) {
            AccountTracker tracker = AccountTracker.getInstance(this);
            // Each selected item's category becomes a label: 1 Contacts, 2 Block, 3 WLAN, and
            // other categories are skipped. One selected Contacts item reports ["Contacts"], and
            // an empty list reports an empty string.
            ArrayList<CloudItem> items = adapter.items;
            ArrayList<String> list = new ArrayList<>();
            if (items != null) {
                for (int i = 0 ; i < items.size() ; i ++) {
                    if (items.get(i).select) {
                        String category = "";
                        if (items.get(i).category == 1) {
                            category = "Contacts";
                        } else if (items.get(i).category == 2) {
                            category = "Block";
                        } else if (items.get(i).category == 3) {
                            category = "WLAN";
                        } else {
                            continue;
                        }
                        list.add(category);
                    }
                }
            }
            String result = "";
            if (list.size() > 0) {
                result = new Gson().toJson(list);
            }
            tracker.reportClearCategories(result);
            // Only a screen started with loginTimeout true sends this extra report.
            if(state.refreshing) {
                AccountTracker.getInstance(this).reportLoginTimeoutClear();
            }
            showMessageDialog(getString(StringRes.cloud_pending));
            Log.d("com.palm.id.log", "start getSyncState");
            CloudSyncManager.getInstance().getSyncState(ClearDataActivity.this, new CloudSyncManager.CloudSyncCallback() {
                @Override
                public void onStateFinished(boolean classSwitch, boolean syncing, int code, String msg) {
                    // A connection error may start the upload when upload_poco_data is set, then
                    // shows the failure toast. A timeout shows the timeout tip and resets
                    // POCO_IS_UPLOAD. PENDING resets the flag but leaves the pending dialog
                    // showing. SUCCESS and any other code start the upload if allowed, pass code
                    // and msg to CloudSyncActivity, and finish.
                    switch (code) {
                        case ERROR_CONNECT:
                            if (Preference.getInstance().getBoolean("upload_poco_data")) {
                                pocoStartUpload(ClearDataActivity.this);
                            } else {
                                Log.d("com.palm.id.log", "poco not auth");
                            }
                            showToast(getString(StringRes.cloud_sync_failed));
                            dismissDialog();
                            break;
                        case ERROR_LOGIN_TIMEOUT:
                            dismissDialog();
                            LoginActivity.start(ClearDataActivity.this, false, true, true, ActivityRequest.REQUEST_ACCOUNT_LOGIN);
                            finish();
                            break;
                        case TIME_OUT:
                            dismissDialog();
                            showToast(getString(StringRes.cloud_timeout_tips));
                            Preference.getInstance().setBoolean("POCO_IS_UPLOAD", false);
                            break;
                        case PENDING:
                            Preference.getInstance().setBoolean("POCO_IS_UPLOAD", false);
                            break;
                        case SUCCESS:
                        default:
                            if (Preference.getInstance().getBoolean("upload_poco_data")) {
                                pocoStartUpload(ClearDataActivity.this);
                            }
                            CloudSyncActivity.start(ClearDataActivity.this, code, msg);
                            finish();
                    }
                }
            });
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
