/*
 * Stand-in for appcompat-v7's ActionBar: hands each called member on to the framework's ActionBar.
 */
package android.support.v7.app;

public class ActionBar {
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar bar) {
		mBar = bar;
	}

	public void setNavigationMode(int mode) {
		mBar.setNavigationMode(mode);
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		mBar.setDisplayShowTitleEnabled(showTitle);
	}

	public void setTitle(CharSequence title) {
		mBar.setTitle(title);
	}
}
