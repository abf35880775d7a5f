package app.identity;

/**
 * The name the device's brand gives its account ("TECNO ID", "itel ID", ...), set by the host;
 * null on other devices.
 */
public class AccountHelper {

    public static abstract class Holder {
        public static AccountHelper INSTANCE = new AccountHelper();
    }

    public String accountType;

    public String getAccountType() {
        return accountType;
    }
}
