package contract;

import option.OptionProvider;

/**
 * The account module's callback to its host; its default, AccountCallbackAdapter, provides the
 * user centre's menu options.
 */
public interface AccountCallback extends OptionProvider {
}
