/*
 * Tests the personal info screen and the address screens it opens against the StandIns account
 * server, most with a freshly signed-in account. signedIn opens PersonInfoActivity signed out and
 * completes the LoginActivity it starts for a result with an SMS code. It then hands RESULT_OK
 * back to personal info. Profile writes go over the sealed -crypt path, whose unsigned answers are
 * refused, so most edits must end in the requestFailed toast with the server profile unchanged;
 * the username change and the address delete are expected to take effect. The last test swaps the
 * presenter's AddressApi to record what a retried save sends.
 */
package com.transsion.xuanniao.account.center.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.account.api.AddressApi;
import app.common.res.StringRes;
import app.dialog.AppDialog;
import example.StandIns;
import net.ApiCallback;
import session.AccountLogout;
import res.IdRes;
import res.Ids;
import res.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static example.Screen.settle;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal info, avatar and addresses of an account signed in on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.onWifi();
        // Granted before any screen opens, so the avatar flow runs with camera and image access
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES);
        // FileProvider keeps the roots it found in a static cache; each test has a new data dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Emptying the static cache makes FileProvider look up its roots again under this test's
        // data directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens personal info signed out, signs in with an SMS code on the login it opens. */
    private PersonInfoActivity signedIn(String phone) throws Exception {
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent(app, PersonInfoActivity.class)).setup();
        // The started login's intent is kept because receiveResult below finds the request by that
        // same intent.
        ShadowActivity.IntentForResult started = shadowOf(info.get()).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        settle(1500);
        login.findViewById(ViewIds.switch_button).performClick();
        login.agreeCheck.setChecked(true);
        login.accountInput.setText(phone);
        login.captchaInput.setText(StandIns.account.lastCaptcha());
        login.smsCodeInput.getCodeButton.performClick();
        settle(1500);
        // Codes are keyed by country code, a dash, then the number, as the login presenter builds
        // it.
        login.smsCodeInput.setText(StandIns.account.lastCode(login.presenter.getCountryCode() + "-" + phone));
        login.loginButton.performClick();
        settle(1500);
        // Delivers the login's RESULT_OK to personal info as if the login had returned to it.
        shadowOf(info.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
        settle(1000);
        // Its own profile fetch is a -crypt path too; later answers are read afresh.
        ShadowToast.reset();
        return info.get();
    }

    /**
     * Depth-first search in child order that returns the first view of the type, the root itself
     * included, or null if none matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pick(int item) {
        // The latest dialog must contain a ListView; the item view is built from its adapter, and
        // item serves as both position and id.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    private static String lastToast() {
        // Null when no toast was shown since the last ShadowToast.reset.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void avatarFromTheGalleryIsUploadedToTheServersUrl() throws Exception {
        PersonInfoActivity info = signedIn("13700000001");
        info.findViewById(IdRes.avatar_image).performClick();
        // The second entry of the avatar menu starts the gallery for a result with request code
        // 6004.
        pick(1);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(6004, gallery.requestCode);

        // The gallery hands back an image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves a 40 by 40 PNG for this Uri, which the screen reads once the
        // gallery returns it.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
        settle(2500);

        String avatarUrl = info.presenter.avatarUrl;
        // The avatar must live under the gateway's /avatar/ path and be fetchable with a non-empty
        // body, showing the upload stored it.
        assertTrue(avatarUrl.startsWith(System.getProperty("gslb.gateway.service.example") + "/avatar/"));
        HttpURLConnection stored = (HttpURLConnection) new URL(avatarUrl).openConnection();
        assertEquals(200, stored.getResponseCode());
        try (InputStream in = stored.getInputStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        // Writing the URL into the profile is a -crypt path: the unsigned answer is refused.
        assertEquals(info.getString(StringRes.requestFailed), lastToast());
    }

    @Test
    public void nicknameGenderAndBirthdayAreSentAndTheUnsignedAnswerRefused() throws Exception {
        PersonInfoActivity info = signedIn("13700000002");
        String phone = info.presenter.account.phone;

        info.findViewById(IdRes.nickname_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NickNameInput input = dialog.findViewById(IdRes.nickname_input);
        // -1 is the value of DialogInterface.BUTTON_POSITIVE, the confirm button.
        View confirm = ((AppDialog) dialog).getButton(-1);
        // Confirm stays disabled for an empty nickname and enables once text is present.
        input.editText.setText("");
        assertFalse(confirm.isEnabled());
        input.editText.setText("Ann");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        settle(1500);
        assertEquals(info.getString(StringRes.requestFailed), lastToast());

        // Resetting between edits lets each assertion see only the toast of its own request.
        ShadowToast.reset();
        info.findViewById(IdRes.gender_item).performClick();
        pick(1);
        settle(1500);
        assertEquals(info.getString(StringRes.requestFailed), lastToast());

        ShadowToast.reset();
        // Opens the birthday dialog, then confirms it with whatever date it shows.
        info.findViewById(IdRes.birthday_item).performClick();
        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        settle(1500);
        assertEquals(info.getString(StringRes.requestFailed), lastToast());

        // Nothing sealed was taken as a change.
        String profile = StandIns.account.profile(phone);
        assertFalse(profile.contains("Ann"));
        // Gender is still 0 even though the second entry was picked.
        assertTrue(profile.contains("\"gender\":0"));
    }

    @Test
    public void usernameIsChangedOnceAndATakenOneRefused() throws Exception {
        PersonInfoActivity first = signedIn("13700000003");
        first.findViewById(IdRes.username_item).performClick();
        AccountIdDialog dialog = first.accountIdDialog;
        // An input the dialog rejects, then one it accepts, as the confirm button's state shows.
        dialog.accountIdInput.editText.setText("1abcdef");
        assertFalse(dialog.confirmButton.isEnabled());
        dialog.accountIdInput.editText.setText("alice_2026");
        assertTrue(dialog.confirmButton.isEnabled());
        dialog.confirmButton.performClick();
        settle(1500);
        assertEquals("alice_2026", ((TextView) first.findViewById(IdRes.username_text)).getText().toString());
        // Unlike the other profile edits, the username change shows on the screen and in the
        // server profile.
        assertTrue(StandIns.account.profile(first.presenter.account.phone).contains("\"username\":\"alice_2026\""));

        // A second account after logout tries the same name and must get the username_error toast.
        AccountLogout.logout(app);
        PersonInfoActivity second = signedIn("13700000004");
        second.findViewById(IdRes.username_item).performClick();
        second.accountIdDialog.accountIdInput.editText.setText("alice_2026");
        second.accountIdDialog.confirmButton.performClick();
        settle(1500);
        assertEquals(second.getString(StringRes.username_error), lastToast());
    }

    @Test
    public void addressIsAddedThroughTheCryptPathAndDeleted() throws Exception {
        PersonInfoActivity info = signedIn("13700000005");
        String phone = info.presenter.account.phone;
        // The address is added on the server directly; its id ties the local list row to the
        // server record.
        String id = StandIns.account.addAddress(phone, "Ann", "1 Main Street");

        info.findViewById(IdRes.address_item).performClick();
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MyAddressActivity.class.getName(), started.getComponent().getClassName());
        // The list the screen hands on, as the server lists it.
        AddressesListRes.Address address = new AddressesListRes.Address();
        address.id = id;
        address.userName = "Ann";
        address.address = "1 Main Street";
        ArrayList<AddressesListRes.Address> addresses = new ArrayList<>();
        addresses.add(address);
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class,
                started.putExtra("addresses", addresses)).setup().get();

        // Adding: the form's own checks, then the sealed request's unsigned answer.
        list.addButton.performClick();
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Saving an empty form makes the contact error visible.
        shadowOf(edit).clickMenuItem(Ids.menu_postmail_save);
        assertEquals(View.VISIBLE, edit.contactError.getVisibility());
        edit.contactInput.setText("Ann");
        // A three-digit phone is refused by the form with phone_format_error.
        edit.phoneInput.setText("123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(edit).clickMenuItem(Ids.menu_postmail_save);
        assertEquals(edit.getString(StringRes.phone_format_error), lastToast());
        edit.phoneInput.setText("1234567890");
        // Calls onActivityResult directly with countryRequestCode, as the country picker would
        // return India with calling code 91.
        edit.onActivityResult(edit.countryRequestCode, Activity.RESULT_OK,
                new Intent().putExtra("key_name", "India").putExtra("key_cc", "91"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(edit).clickMenuItem(Ids.menu_postmail_save);
        settle(1500);
        // A valid form reaches the sealed request; its unsigned answer gives requestFailed and the
        // editor stays open.
        assertEquals(edit.getString(StringRes.requestFailed), lastToast());
        assertFalse(edit.isFinishing());

        // Deleting from the long-press menu.
        RecyclerView rows = list.recyclerView;
        // Measuring and laying out makes the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition returns null before layout.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The second entry of the long-press menu deletes the row; the list and the server's
        // haveAddress flag must both reflect it.
        pick(1);
        settle(1500);
        assertEquals(0, list.presenter.addresses.size());
        assertTrue(StandIns.account.profile(phone).contains("\"haveAddress\":false"));
    }

    @Test
    public void anEditedAddressIsSentAsAnUpdateAgainWhenItsRequestIsRetried() throws Exception {
        // An address that already has an id, so saving is expected to call updateAddress, not
        // addAddress.
        AddressesListRes.Address address = new AddressesListRes.Address();
        address.id = "a1";
        address.userName = "Ann";
        address.phone = "91-1234567890";
        address.country = "India";
        EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
                new Intent(app, EditAddressActivity.class).putExtra("address", address)).setup().get();
        List<String> sent = new ArrayList<>();
        // A one-element array lets the anonymous AddressApi store the callback from inside its
        // methods.
        ApiCallback[] callback = new ApiCallback[1];
        // Replacing the presenter's model records each call instead of sending it and keeps the
        // callback for the retry.
        edit.presenter.model = new AddressApi() {
            @Override
            public void addAddress(Context context, AddAddressReq req, ApiCallback cb) {
                sent.add("add " + req.id);
                callback[0] = cb;
            }

            @Override
            public void updateAddress(Context context, AddAddressReq req, ApiCallback cb) {
                sent.add("update " + req.id);
                callback[0] = cb;
            }
        };
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(edit).clickMenuItem(Ids.menu_postmail_save);
        // A refreshed token sends the request again.
        callback[0].onRetry();
        // The retry must resend an update for a1, not switch to addAddress.
        assertEquals(Arrays.asList("update a1", "update a1"), sent);
    }
}
