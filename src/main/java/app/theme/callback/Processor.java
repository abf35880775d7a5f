/*
 * Callback contract that turns an intermediate object into a result, given theme info.
 */
package app.theme.callback;

import app.apps.ThemeInfo;

public interface Processor {
	Object process(Object intermediateObj,ThemeInfo info);
}
