/*
 * String ids for the dialog's default texts, link targets and lock-task toasts. createDialog falls
 * back to these whenever the matching GdprConfig field is null or empty.
 */
package gdpr;

public abstract class StringIds {
    public static int rejectButtonText = 2131952133;
    public static int agreeButtonText = 2131952134;
    public static int privacyPolicyUrl = 2131952135;
    public static int userAgreementUrl = 2131952145;
    public static int firstHighlightText = 2131952144;
    public static int secondHighlightText = 2131952139;
    public static int titleDefaultText = 2131952140;
    public static int windowTitle = 2131952148;
    public static int lockTaskToastDefault = 2131952142;
    public static int lockTaskToastGesture = 2131952143;
    public static int bodyDefaultText = 2131952138;
    /**
     * Formatted with two arguments: both highlight texts, each with a zero-width space appended.
     */
    public static int announcementFormat = 2131952136;
}
