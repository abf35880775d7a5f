package option;

/**
 * Supplies the user centre's menu options; while one is set, the menu offers them
 * (UploadPortraitPresenter.getOptionItems).
 */
public interface OptionProvider {
}
