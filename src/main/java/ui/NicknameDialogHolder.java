package ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.transsion.xuanniao.account.comm.widget.NickNameInput;

import app.dialog.AppDialog;

/**
 * The nickname dialog of the personal info screen: its input, its confirm button (enabled while
 * there is text) and who hears the new nickname.
 */
public class NicknameDialogHolder {
    public Callback callback;
    public AppDialog dialog;
    public Button confirmButton;
    public NickNameInput input;

    public interface Callback {
        void onNicknameChanged(String nickname);
    }

    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (confirmButton != null) {
                confirmButton.setEnabled(editable.toString().trim().length() > 0);
            }
        }
    }
}
