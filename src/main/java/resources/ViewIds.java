package resources;

import com.transsion.theme.R;

/**
 * View ids, taken from R so they follow the build.
 */
public abstract class ViewIds {
    public static int applyInfoText = R.id.applyInfoText;
    public static int avatarImage = R.id.avatarImage;
    public static int backButton = R.id.backButton;
    public static int cancelButton = R.id.cancelButton;
    public static int nameText = R.id.nameText;
    public static int switchAccountButton = R.id.switchAccountButton;
}
