/*
 * Runs an online lyric search, pages the hits into a list, previews a chosen hit and loads the
 * accepted lyric for a file. onCreate reads the title, artist and path extras, fetches the first
 * page through searchLyrics, and binds it with a trailing loader row; drawing that row fetches the
 * next page. Tapping a hit downloads its lyric into the data field and opens the preview screen.
 * When the preview returns RESULT_OK, that data goes to GetLyric for the file and the path is
 * returned. Server errors and empty searches show a toast and cancel.
 */
package com.maven.etc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.alsongmodule.maven.lyric.CommunicationException;
import com.dorvira.alsongmodule.maven.lyric.GetLyric;
import com.dorvira.alsongmodule.maven.lyric.LyricsData;
import com.dorvira.alsongmodule.maven.lyric.LyricsSearch;
import com.dorvira.alsongmodule.maven.lyric.LyricsTag;
import com.dorvira.alsongmodule.maven.lyric.NoLyricException;
import com.maven.Decoder.Decoder;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.util.ArrayList;

public class alsongLyricSearchResultActivty extends Activity {

	public static String SKIN_Package;

	/**
	 * The count view, last page, searcher, hit list and total are static, so they outlive an
	 * instance. onCreate clears searchList and replaces ls before searching.
	 */
	static TextView search_count = null;

	static LyricsTag lyricsTags[] = null;
	private static ArrayList<LyricsTag> searchList = new ArrayList<LyricsTag>();
	static LyricsSearch ls = null;
	/**
	 * Total hits reported by the server. The adapter shows a loader row while fewer hits are
	 * loaded. searchLyrics lowers this total to the loaded size when a page comes back empty or
	 * with no lyric.
	 */
	static int lyricsCount = 0;

	private Resources resource;

	private String sTitle = null;
	private String sArtist = null;
	private String sFilePath = null;

	private ListView lv_along_search = null;

	private Intent mIntent = null;
	private alsongSearchAdapter mAlsongSearchAdapter = null;

	SharedPreferences sp = null;
	private String nowSkin = null;
	private String beforeSkin = null;
	private boolean check_setskin = false;

	LinearLayout llLyricSearchResult_top;
	LinearLayout llLyricCount;

	/**
	 * Row text colors taken from the skin in setSkin. getView applies them to every row.
	 */
	private int listArtistNameColor = 0;
	private int listTitleNameColor = 0;

	/**
	 * Lyric data of the last tapped hit, or null if that hit had no lyric. onActivityResult hands
	 * it to GetLyric when the preview is accepted.
	 */
	private LyricsData data = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (resultCode) {

		// RESULT_OK from the preview means the tapped hit was accepted, whatever the request code.
		case RESULT_OK:

		// Hands the previewed data to GetLyric for the searched file, with 4000 ms timeouts and a
		// cache directory under external storage. The file path is then returned as selLyricPath,
		// the key the search screen forwards.
		GetLyric gl = new GetLyric();
		gl.SetConnectionTimeout(4000);
		gl.SetSoTimeout(4000);
		gl.SetCacheDirectory(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Maven3D/LyricsCache");
		gl.SetLyrics(sFilePath, data);
		gl.GetLyricsFromPath(sFilePath);
		gl.GetFullLyricString();
		
		Intent mIntent = new Intent(); 
		mIntent.putExtra("selLyricPath", sFilePath);
		setResult(RESULT_OK, mIntent);
		finish();
		
		break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alsong_lyric_search_result);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ls = new LyricsSearch(5000, 5000);

		Intent i = getIntent();
		sTitle = i.getStringExtra("search1Title");
		sArtist = i.getStringExtra("search1Artist");
		sFilePath = i.getStringExtra("search1FIlePath");

		findviews();
		// searchList is static and may still hold hits from an earlier search, so it is emptied
		// before the first page is fetched into it.
		searchList.clear();

		// Fetches the total and page 1 before the adapter exists, so the first draw already has
		// rows. The loader started by the search screen is ended below.
		searchLyrics(sTitle, sArtist, sFilePath);

		mAlsongSearchAdapter = new alsongSearchAdapter(
				alsongLyricSearchResultActivty.this, searchList, sTitle,
				sArtist, sFilePath);
		lv_along_search.setAdapter(mAlsongSearchAdapter);

		lv_along_search.setOnItemClickListener(icl);
		lv_along_search.setDivider(new ColorDrawable(Color.GRAY));
		lv_along_search.setDividerHeight(1);

		String f = getString(R.string.lyric_search_count);
		// The count is passed as a string; for example, 25 hits fills the format's argument with
		// "25".
		String temp = String.format(f, lyricsCount + "");
		search_count.setText(temp);
		MusicUtils.endLoading();
	}

	private void findviews() {

		search_count = (TextView) findViewById(R.id.search_count);
		lv_along_search = (ListView) findViewById(R.id.lv_along_search);
		llLyricSearchResult_top = (LinearLayout) findViewById(R.id.llLyricSearchResult_top);
		llLyricCount = (LinearLayout) findViewById(R.id.llLyricCount);
	}

	private AdapterView.OnItemClickListener icl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only real result rows open a preview; the trailing loader row sits at index
			// searchList.size() and has no entry.
			if (position == searchList.size())
				return;
			LyricsTag lyricList = searchList.get(position);

			try {
				// Downloads the full lyric for the hit's id into the shared data field, replacing
				// any earlier tap's data.
				data = ls.getLyricsData(lyricList.getId());
			} catch (NoLyricException e) {

				e.printStackTrace();
				// No lyric for this row: an earlier row's lyric must not stand for it.
				data = null;

			} catch (CommunicationException e) {

				// A server failure cancels the whole search rather than just this row.
				e.printStackTrace();
				toastServerError();
				setResult(RESULT_CANCELED);
				finish();
				return;

			}

			String dataTitle = null;
			String dataArtist = null;
			String dataAlbum = null;
			ArrayList<String> alLyricsText = null;
			float[] alLyricsTime = null;
			

			// With no data, every extra below stays null, and the preview screen receives null
			// values.
			if (data != null) {

				dataTitle = data.getTitle();
				dataArtist = data.getArtist();
				dataAlbum = data.getAlbum();

				alLyricsText = new ArrayList<String>();
				// Text and time arrays are parallel: index i of each belongs to the same lyric
				// line, and both hold getLyricCount entries.
				alLyricsTime = new float[data.getLyricCount()];

				for (int i = 0; i < data.getLyricCount(); i++) {
					alLyricsText.add(data.getLyricText(i));
					alLyricsTime[i] = data.getLyricTime(i);
				}

			}
			mIntent = new Intent();
			mIntent.setClass(alsongLyricSearchResultActivty.this,
					alsongLyricViewActivty.class);

			mIntent.putExtra("dataTitle", dataTitle);
			mIntent.putExtra("dataArtist", dataArtist);
			mIntent.putExtra("dataAlbum", dataAlbum);
			mIntent.putExtra("alLyricsText", alLyricsText);
			mIntent.putExtra("alLyricsTime", alLyricsTime);

			// The preview's result comes back to onActivityResult, which uses the data fetched
			// above.
			startActivityForResult(mIntent, 123);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isImmersiveSelected = sp.getBoolean(
				"use_immersive", false);
		// Immersive or default system UI follows the use_immersive preference, and is applied only
		// on SDK levels above JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final View decorView = getWindow().getDecorView();
			if (isImmersiveSelected) {
				MusicUtils.setUIImmersiveMode(decorView);
			} else {
				MusicUtils.setUIDefaultMode(decorView);
			}
		}

		SKIN_Package = sp
				.getString("skin_select", this.getPackageName());

		if (!checkSkin(SKIN_Package))
			SKIN_Package = this.getPackageName();

		nowSkin = SKIN_Package;

		// beforeSkin starts null, so the first onResume always skins the views. Later calls do so
		// only when the preference names another installed package.
		if (!nowSkin.equals(beforeSkin)) {

			setSkin();
		}
		beforeSkin = nowSkin;

	}

	/**
	 * Restyles the header, the count strip, the count text and the list background, and stores the
	 * two row text colors. Any resource the skin lacks keeps its default.
	 */
	private void setSkin() {
		// 스킨 적용에 필요한 객체생성 및 초기화
		Context context = this;
		try {
			// If the package cannot be opened, this activity's own resources are used.
			context = createPackageContext(SKIN_Package,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		resource = context.getResources();
		check_setskin = true;

		Drawable d;
		int IDColor;

		d = getSkinDrawable("popup_bg_top");
		if (d != null)
			llLyricSearchResult_top.setBackgroundDrawable(d);

		d = getSkinDrawable("search_result_bg");
		if (d != null)
			llLyricCount.setBackgroundDrawable(d);

		IDColor = getSkinColor("TV_timer_minute_color");
		if (IDColor != 0)
			search_count.setTextColor(IDColor);

		IDColor = getSkinColor("lyric_search_list_bg");
		if (IDColor != 0)
			lv_along_search.setBackgroundColor(IDColor);
		

		IDColor = getSkinColor("volume_seekbar_color");
		if (IDColor != 0)
			listArtistNameColor = IDColor;
		

		IDColor = getSkinColor("lyric_view_text_color");
		if (IDColor != 0)
			listTitleNameColor = IDColor;
		

	}

	/**
	 * Tells whether the package is installed. A NameNotFoundException from the package manager
	 * means it is not.
	 */
	private boolean checkSkin(String skin_package) {
		boolean findSkin = false;
		try {
			// check package
			this.getPackageManager().getApplicationInfo(skin_package, 0);
			findSkin = true;
		} catch (PackageManager.NameNotFoundException e) {
			findSkin = false;
		}
		return findSkin;
	}

	/**
	 * Returns 0 for a missing color, which setSkin treats as absent.
	 */
	private int getSkinColor(String ResourceName) {
		int identifier = resource.getIdentifier(ResourceName, "color",
				SKIN_Package);
		if (identifier != 0)
			return resource.getColor(identifier);
		else
			return 0;
	}

	private Drawable getSkinDrawable(String ResourceName) {
		int identifier = resource.getIdentifier(ResourceName, "drawable",
				SKIN_Package);
		if (identifier != 0) {
			return resource.getDrawable(identifier);

		} else {
			return null;
		}
	}

	/**
	 * Number of pages requested so far. searchLyrics increments it before each request, so it is
	 * also the page number sent to the server.
	 */
	int j = 0;

	/**
	 * Adds the next page of hits to searchList, and only the first call asks for the total. For
	 * example, with 25 hits, call 1 sets lyricsCount to 25 and fetches page 1. Later calls,
	 * triggered by the loader row, fetch pages 2, 3 and so on until the list reaches 25 or a page
	 * is empty.
	 */
	public void searchLyrics(String searchTitle, String searchArtist,
			String searchFilePath) {

		j ++;

		if (j == 1) {
			try {
				lyricsCount = ls.getLyricsCount(searchTitle, searchArtist);
			} catch (CommunicationException e) {
				e.printStackTrace();
				toastServerError();
				setResult(RESULT_CANCELED);
				finish();
				
			}
		}

		if (lyricsCount > 0) {
			try {
				lyricsTags = ls.search(searchTitle, searchArtist, j);
				for (int i = 0; i < lyricsTags.length; i++) {
					searchList.add(lyricsTags[i]);
				}
				// A page without hits ends the list where it stands, so the loader row goes.
				if (lyricsTags.length == 0)
					lyricsCount = searchList.size();
				
			} catch (NoLyricException e) {
				e.printStackTrace();
				// No lyric on this page also ends the list at its current size, which removes the
				// loader row.
				lyricsCount = searchList.size();
			} catch (CommunicationException e) {
				e.printStackTrace();
				toastServerError();
				setResult(RESULT_CANCELED);
				finish();
			}

		}

		else {
			// A search with no hits shows the no-lyric toast and cancels back to the search
			// screen.
			toastNoLyric();
			setResult(RESULT_CANCELED);
			finish();
		}

	}
	
	/**
	 * Shows the lyric_server_error string as a short toast. It is called before each cancel caused
	 * by a CommunicationException.
	 */
	public void toastServerError() {

		String isServerError = alsongLyricSearchResultActivty.this
				.getResources().getString(R.string.lyric_server_error);
		Toast mToast = Toast.makeText(alsongLyricSearchResultActivty.this,
				isServerError, Toast.LENGTH_SHORT);
		mToast.show();

	}

	public void toastNoLyric() {

		String isServerError = alsongLyricSearchResultActivty.this
				.getResources().getString(R.string.lyric_no_search);
		Toast mToast = Toast.makeText(alsongLyricSearchResultActivty.this,
				isServerError, Toast.LENGTH_SHORT);
		mToast.show();

	}

	/**
	 * Lists the loaded hits, plus one loader row while fewer than lyricsCount are loaded; drawing
	 * that row fetches the next page.
	 */
	public class alsongSearchAdapter extends BaseAdapter {
		private ViewHolder vh = null;
		private LayoutInflater inflater = null;
		private ArrayList<LyricsTag> mLyricList = new ArrayList<LyricsTag>();
		private Context mContext = null;
		private String searchTitle = null;
		private String searchArtist = null;
		private String searchFilePath = null;

		public alsongSearchAdapter(Context c,
				ArrayList<LyricsTag> mList, String Title, String Artist, String FilePath) {
			mContext = c;
			inflater = LayoutInflater.from(c);
			mLyricList = mList;
			searchTitle = Title;
			searchArtist = Artist;
			searchFilePath = FilePath;
		}

		@Override
		public int getCount() {

			// For example, lyricsCount 25 with 10 hits loaded gives 11 rows, the last being the
			// loader. With all 25 loaded it gives 25.
			return mLyricList.size() == lyricsCount ? mLyricList.size()
					: mLyricList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not used; the click listener reads searchList by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				// vh is an adapter field reused for each row. New rows store their holder as the
				// view's tag, and recycled rows read it back.
				vh = new ViewHolder();
				v = inflater.inflate(R.layout.lyrics_list, null);

				vh.tv_list_lyric_title = (TextView) v
						.findViewById(R.id.tv_list_lyric_title);
				vh.tv_list_lyric_artist = (TextView) v
						.findViewById(R.id.tv_list_lyric_artist);
				vh.tv_list_lyric_info = (TextView) v
						.findViewById(R.id.tv_list_lyric_info);

				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			
			
			vh.tv_list_lyric_artist.setTextColor(listArtistNameColor);
			vh.tv_list_lyric_title.setTextColor(listTitleNameColor);
			vh.tv_list_lyric_info.setTextColor(listTitleNameColor);
			

			// The extra last row loads the next page of search results
			if (position == mLyricList.size()) {

				// Drawing this row fetches the next page on the UI thread, between the loading
				// indicator calls. The list is then redrawn with the new rows and, if more remain,
				// a new loader row at the end.
				MusicUtils.startLoading(mContext);
				vh.tv_list_lyric_title.setText("alsong");
				vh.tv_list_lyric_artist.setText("LyricList");
				vh.tv_list_lyric_info.setText("update");
				
				searchLyrics(searchTitle, searchArtist,searchFilePath);
				mAlsongSearchAdapter.notifyDataSetChanged();

				MusicUtils.endLoading();
			} else {
				LyricsTag tag = mLyricList.get(position);
				
				
				vh.tv_list_lyric_title.setText(tag.getTitle());
				vh.tv_list_lyric_artist.setText(tag.getArtist());
				
				// A play time of 0 shows only the registration date. Otherwise the formatted time
				// follows a separator.
				if (tag.getPlayTime() == 0)
					vh.tv_list_lyric_info.setText(tag.getRegDate());
				else {
					vh.tv_list_lyric_info.setText(tag.getRegDate() + "     |     "
							+ Decoder.formattingTime(tag.getPlayTime()));
				}
				

			}

			return v;

		}

		/**
		 * Caches a row's three text views so that recycled rows skip findViewById.
		 */
		class ViewHolder {

			private TextView tv_list_lyric_title = null;
			private TextView tv_list_lyric_artist = null;
			private TextView tv_list_lyric_info = null;

		}
	}
}
