/*
 * Stand-in for appcompat-v7's ActionBarActivity (appcompat-v7 is not served by Maven Central).
 * A support-v4 FragmentActivity whose support action bar hands on to the framework's action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}

	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		return bar == null ? null : new ActionBar(bar);
	}
}
