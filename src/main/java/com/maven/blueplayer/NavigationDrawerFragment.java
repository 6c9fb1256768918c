package com.maven.blueplayer;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.maven.interfaces.CategoryInter;

/**
 * The navigation drawer: Library, Folders, Playlists, a divider, Company info, Feedback, Skins
 * and Pro. The host is told of each choice, and once on creation of the page it showed last.
 */
public class NavigationDrawerFragment extends Fragment {
	/**
	 * Row index of the divider; it cannot be tapped.
	 */
	private static final int DIVIDER = 3;

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement NavigationDrawerCallbacks, or this cast throws
		// ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainActivity keeps the page it showed as 0/1/2 (library), 4 (folders) or 5 (playlists);
		// only those are restored, so the other rows don't fire again on a cold start.
		int page = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("drawer_lastVisibleItem", 0);
		// The stored page maps to a row: folders go to 1, playlists to 2, everything else to 0.
		selectItem(page == CategoryInter.DRAWER_FOLDER ? 1 : page == CategoryInter.DRAWER_PLAYLIST ? 2 : 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(getResources().getColor(R.color.drawer_bg_color));
		mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources()
				.getStringArray(R.array.section_items)) {
			@Override
			public boolean isEnabled(int position) {
				return position != DIVIDER;
			}
		});
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// False until setUp has run.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		// Unlocked, so the drawer can be opened by a swipe.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	private void selectItem(int position) {
		// The drawer is closed only after setUp.
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		// Nothing is reported before the fragment is attached.
		if (mCallbacks != null)
			mCallbacks.onNavigationDrawerItemSelected(position);
	}
}
