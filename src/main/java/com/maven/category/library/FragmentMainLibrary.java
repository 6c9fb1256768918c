/*
 * Hosts the library screen: a tab strip over a ViewPager whose child fragments browse tracks,
 * albums and artists. The last visible page is read from default SharedPreferences when the view
 * is built and written back on each page change, which also broadcasts ACTION_CATEGORY_CHANGED. A
 * receiver registered in onCreate and removed in onDestroy hands a playlist-created intent to the
 * child fragment of the visible page as an onActivityResult call. Each onResume restyles the tabs
 * from a skin package named in preferences. onAttach must run first, since it sets the context and
 * menu callback the other methods use.
 */
package com.maven.category.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.maven.blueplayer.R;
import com.maven.interfaces.CategoryInter;
import com.maven.interfaces.MenuItemInter;
import com.maven.list.MusicUtils;
import com.astuetz.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMainLibrary extends Fragment implements CategoryInter, MusicUtils.Defs {
	/**
	 * The second action string is used both to register the receiver and to check the action of
	 * incoming intents.
	 */
	public static final String IS_NESTED_FRAGMENT_CALL = "isNestedFragmentCall", CREATE_PLAYLIST_NESTED_FRAGMENT_CALL = "create_playlist_nested_fragment_call";
	
	private PagerSlidingTabStrip tabs;
	private ViewPager mViewPager;
	private Resources mResources;

	/**
	 * Static and filled in onCreate from the string array; its length is the adapter's page count
	 * and its entries are the tab titles.
	 */
	private static String[] TITLES;

	/**
	 * Static, so it is shared by every instance; it is set from preferences and on each page
	 * selection, and copied into each new child fragment's arguments.
	 */
	public static int mCurrentPage = 0;
	private SharedPreferences sp;
	private Context mContext;
	private Activity mActivity;
	private MyPagerAdapter adapter;
	private String SKIN_Package;
	private Resources mSkinResources;
	
	/**
	 * Filled by getItem with position as key; a later getItem call for the same position replaces
	 * the entry.
	 */
	public Map<Integer, Fragment> mFragmentList = new HashMap<Integer, Fragment>();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mResources = getResources();
		// mContext is already set here because onAttach runs before onCreate.
		sp = PreferenceManager.getDefaultSharedPreferences( mContext );

		TITLES = mResources.getStringArray( R.array.library_titles );
		IntentFilter f = new IntentFilter();
		f.addAction( CREATE_PLAYLIST_NESTED_FRAGMENT_CALL );
		// Registered on the activity's base context, so the matching unregisterReceiver in
		// onDestroy must use that same context.
		mContext.registerReceiver( mReceiver, f );
	}
	
	// Forwards the playlist selection result to the child fragment of the visible page
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			// Only the visible page's fragment gets the result. A page index outside 0 to 2 matches no
			// case, so nothing is forwarded.
			if ( intent.getAction().equals( CREATE_PLAYLIST_NESTED_FRAGMENT_CALL ) ) {
				List<Fragment> fragments = getChildFragmentManager().getFragments();
				int current = mViewPager.getCurrentItem();
				switch ( current ) {
					case PAGE_SONG:
						for ( Fragment frag : fragments ) {
							if ( frag instanceof TrackBrowserFragment ) {
								frag.onActivityResult( LibraryBrowserFragment.NEW_PLAYLIST, Activity.RESULT_OK, intent );
							}
						}
						break;
					case PAGE_ALBUM:
						for ( Fragment frag : fragments ) {
							if ( frag instanceof AlbumBrowserFragment ) {
								frag.onActivityResult( LibraryBrowserFragment.NEW_PLAYLIST, Activity.RESULT_OK, intent );
							}
						}
						break;
					case PAGE_ARTIST:
						for ( Fragment frag : fragments ) {
							if ( frag instanceof ArtistAlbumBrowserFragment ) {
								frag.onActivityResult( LibraryBrowserFragment.NEW_PLAYLIST, Activity.RESULT_OK, intent );
							}
						}
						break;
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; a receiver left registered on the context would
		// outlive this fragment.
		mContext.unregisterReceiver( mReceiver );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View root = inflater.inflate( R.layout.frag_category_library, null );

		tabs = (PagerSlidingTabStrip) root.findViewById( R.id.tabs );
		mViewPager = (ViewPager) root.findViewById( R.id.pager );
		
		adapter = new MyPagerAdapter( getChildFragmentManager() );
		mViewPager.setAdapter( adapter );
		tabs.setViewPager( mViewPager );
		// The saved index is applied only after the adapter is set, since the pager ignores
		// setCurrentItem without one.
		mCurrentPage = sp.getInt( "pager_lastVisible", 0 );

		// A stored index greater than TITLES.length falls back to page 0.
		if ( mCurrentPage > TITLES.length )
			mCurrentPage = 0;
		
		mViewPager.setCurrentItem( mCurrentPage );
		// The listener goes on the tab strip, which receives the pager's page events once
		// setViewPager has been called.
		tabs.setOnPageChangeListener( pagerListener );

		// Keeps up to three pages on each side alive, so off-screen child fragments stay in the
		// child manager's list that the receiver searches.
		mViewPager.setOffscreenPageLimit( 3 );
		return root;
	}

	private static final int PAGE_COUNT = 3;

	ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged( int state ) {
		}

		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
		}

		@Override
		public void onPageSelected( int position ) {
			// Order matters: the static page is updated before the broadcast so listeners reading
			// it see the new value.
			mCurrentPage = position;

			Intent i = new Intent();
			i.setAction( ACTION_CATEGORY_CHANGED );
			i.putExtra( "position", position );

			mContext.sendBroadcast( i );
			// Leaving a page always ends multi-select mode in the activity.
			mMenuInter.setMultiselectMode( false, true, null );
			
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt( "pager_lastVisible", position );
			// apply writes asynchronously; onCreateView reads this key on the next view creation.
			edit.apply();
		}
	};

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter( FragmentManager fm ) {
			super( fm );
		}

		@Override
		public CharSequence getPageTitle( int position ) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem( int position ) {
			// FragmentPagerAdapter calls this only when no fragment for the position is held by
			// the child manager, so each call builds a fresh instance.
			Fragment fragment = null;
			switch ( position ) {
				case PAGE_SONG:
					fragment = new TrackBrowserFragment();
					break;
				case PAGE_ALBUM:
					fragment = new AlbumBrowserFragment();
					break;
				case PAGE_ARTIST:
					fragment = new ArtistAlbumBrowserFragment();
					break;
			}

			mFragmentList.put( position, fragment );

			Bundle args = new Bundle();
			// Carries the page current when the fragment is built, not its own position: with page
			// 2 restored, a page built later in that session also gets 2.
			args.putInt( "currentPage", mCurrentPage );
			fragment.setArguments( args );

			return fragment;
		}
	}

	private final Handler handler = new Handler();
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable( Drawable who ) {
		}

		@Override
		public void scheduleDrawable( Drawable who, Runnable what, long when ) {
			handler.postAtTime( what, when );
		}

		@Override
		public void unscheduleDrawable( Drawable who, Runnable what ) {
			handler.removeCallbacks( what );
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so a skin chosen elsewhere is applied on return.
		setSkin();
	}
	
	private void setSkin() {
		Context context = mContext;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( mContext );
		// Defaults to this app's own package, so without a selection the app's own resources are
		// used.
		SKIN_Package = sp.getString( "skin_select", mContext.getPackageName() );
		
		try {
			// If the skin package is not installed the exception is logged and context stays
			// mContext, so lookups fall back to the app's resources under the missing package
			// name.
			context = mContext.createPackageContext( SKIN_Package, Context.CONTEXT_IGNORE_SECURITY );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		mSkinResources = context.getResources();
		
		int IDColor = getSkinColor( "blue_skin_indicator_color" );
		// A result of 0 means no such resource; colors are applied only when found.
		if ( IDColor != 0 )
			tabs.setIndicatorColor( IDColor );
		IDColor = getSkinColor( "buttonbar_bground_unselected_line" );
		if ( IDColor != 0 )
			tabs.setDividerColor( IDColor );
		Drawable d = getSkinDrawable( "buttonbar_bground_unselected" );
		if ( d != null )
			tabs.setBackgroundDrawable( d );
	
		int textColor = getSkinColor( "tab_text_color" );
		if ( textColor != 0 )
			tabs.setTextColor( textColor );
	}
	
	private int getSkinColor( String mResourcesName ) {
		// Looks the name up in the skin package; getIdentifier returns 0 when it has no such
		// color, and 0 is then returned too.
		int id = mSkinResources.getIdentifier( mResourcesName, "color", SKIN_Package );
		return id != 0 ? mSkinResources.getColor( id ) : 0;
	}
	
	private Drawable getSkinDrawable( String mResourcesName ) {
		int id = mSkinResources.getIdentifier( mResourcesName, "drawable", SKIN_Package );
		// null signals a missing drawable, which setSkin checks before use.
		return id != 0 ? mSkinResources.getDrawable( id ) : null;
	}

	private int currentColor = 0xFF666666;
	private Drawable oldBackground = null;
	
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		mActivity = activity;
		// The base context is used for preferences, receivers and broadcasts.
		mContext = activity.getBaseContext();
		// The hosting activity must implement MenuItemInter or this cast throws.
		mMenuInter = (MenuItemInter) activity;
	}

	private MenuItemInter mMenuInter;

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
			default:
				break;
		}
		return super.onOptionsItemSelected( item );
	}

	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Only currentColor is saved; the page index is kept in preferences instead.
		outState.putInt( "currentColor", currentColor );
	}

}
