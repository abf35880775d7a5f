package res;

import com.transsion.theme.R;

/**
 * Menu ids, taken from R so they follow the build.
 */
public abstract class Menus {
    public static int xn_acc_menu_post_mail_edit = R.menu.xn_acc_menu_post_mail_edit;
}
