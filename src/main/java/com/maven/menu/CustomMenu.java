package com.maven.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.maven.blueplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements a custom menu (actually it is a popup window).
 * Here OnMenuItemSelectedListener is used for handle user click on menu item.
 */
public class CustomMenu {
	private OnMenuItemSelectedListener mListener = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private PopupWindow mPopupWindow = null;

	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	private int mRows = 0;
	private View mAnchorView;
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;
	private final int itemHeightDP = 78;
	private int itemHeightPixel = 0;
	private String normalColor = "#999999";
	private String touchColor = "#999999";
	private String backGroundColor = "#faffffff";
	

	private ArrayList<CustomMenuItem> mMenuItems;

	/**
	 * Initializes a new instance of the Menu class.
	 * 
	 * @param context
	 * The application context.
	 * @param listener
	 * The method for listen to events of MenuItem selection.
	 * @param lo
	 * LayoutInflater for inilialize menu component.
	 * @param rootViewId
	 * The root view id (e.g. R.id.rootContainer)
	 */
	public CustomMenu(Context context, OnMenuItemSelectedListener listener,
			LayoutInflater lo, int rootViewId) {
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mContext = context;
		mLayoutInflater = lo;
		mAnchorView = ((Activity) mContext).findViewById(rootViewId);
		initHeightPixel();
	}
	
	private void initHeightPixel(){		
		itemHeightPixel= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeightDP, mContext.getResources().getDisplayMetrics());		
	}
	
	public void setTextColors(String normal_Color , String touch_Color ){
		normalColor=normal_Color;
		touchColor=touch_Color;
	}
	
	public void setBackGroundColors(String bgColor){
		backGroundColor=bgColor;
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Gets or sets a property that defines whether Menu will be
	 * hidden after user select a MenuItem.
	 * 
	 * @param doHideOnSelect
	 */
	public void setHideOnSelect(boolean doHideOnSelect) {
		mHideOnSelect = doHideOnSelect;
	}

	/**
	 * Gets or sets number of items placed in a line of Menu in portrait
	 * orientation of device.
	 * 
	 * @param count
	 * Number of items.
	 */
	public void setItemsPerLineInPortraitOrientation(int count) {
		mItemsPerLineInPortraitOrientation = count;
	}

	/**
	 * Gets or sets number of items placed in a line of Menu in landscape
	 * orientation of device.
	 * 
	 * @param count
	 * Number of items.
	 */
	public void setItemsPerLineInLandscapeOrientation(int count) {
		mItemsPerLineInLandscapeOrientation = count;
	}

	Comparator<CustomMenuItem> comperator=new Comparator<CustomMenuItem>() {

		@Override
		public int compare(CustomMenuItem object1, CustomMenuItem object2) {
			// This comparator never returns 0, so equal ids have no defined relative order after
			// sorting.
			return object1.getId()>object2.getId() ? 1: -1;
		}

	};

	/**
	 * Gets or sets list of MenuItens of Menu.
	 * 
	 * @param items
	 * List of MenuItems.
	 * @throws Exception
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items) throws Exception {
		if (mIsShowing){
		throw new Exception("Menu list may not be modified while menu is displayed.");
		}
		// The caller's list is sorted in place and kept by reference, so later edits to it change
		// what the menu shows.
		Collections.sort(items, comperator);
		mMenuItems = items;
	}
	/**
	 * Shows the Menu.
	 * @return True if the menu was successfully shown, otherwise false.
	 */
	public synchronized boolean show(final Boolean check_skin) {
		if (mAnchorView==null)
return false;
		mIsShowing = true;
		boolean isLandscape = false;
		// The count is read after mIsShowing is set, so an empty list returns false yet leaves
		// isShowing() reporting true until hide() is called.
		final int itemCount = mMenuItems.size();
		if (itemCount < 1)
			return false;
		// The whole layout is built only when no popup exists; a second call while shown returns
		// true without rebuilding, so changes to colors, items or items-per-line apply only after
		// hide().
		if (mPopupWindow == null) {
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Orientation is inferred from the current display size and is fixed when the popup is
			// built, not updated on rotation.
			if (display.getWidth() > display.getHeight())
				isLandscape = true;

			 final View mView = mLayoutInflater.inflate(R.layout.custom_menu, null);

			mPopupWindow = new PopupWindow(mView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, false);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
			mPopupWindow.setWidth(display.getWidth());
			try {
			// The popup is shown before its rows are added; the rows are filled into the already
			// attached view. A failure to show is only logged, and the method still returns true.
			mPopupWindow.showAtLocation(
				mAnchorView,
				Gravity.BOTTOM, 
				0, 
				0
				);
			} catch (Exception e) {				
				e.printStackTrace();
			}
			int divisor = mItemsPerLineInPortraitOrientation;
			if (isLandscape)
				divisor = mItemsPerLineInLandscapeOrientation;
			// Rows are the ceiling of itemCount / divisor. For example, 7 items at 3 per line give
			// 7 / 3 = 2 plus 1 for the remainder, so 3 rows. A divisor of 0 would throw here.
			if (itemCount < divisor)
				mRows = 1;
			else {
				mRows = itemCount / divisor;
				if (itemCount % divisor != 0)
					mRows++;
			}


			LinearLayout touchPanel =(LinearLayout) mView.findViewById(R.id.llTouchDown);
			touchPanel.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hide();
					return false;
				}
			});
			
			 int popedItemCount = 0;
			LinearLayout table = (LinearLayout) mView.findViewById(R.id.custom_menu_table);
			table.setBackgroundColor(Color.parseColor(backGroundColor));
			table.removeAllViews();
		
			for (int i = 0; i < mRows; i++) {
				if (i!=0) {
				View itemLayoutSpliter = mLayoutInflater.inflate(R.layout.custom_menu_item_horizontal_spliter , null);
				itemLayoutSpliter.setLayoutParams(
						new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT
						));
				table.addView(itemLayoutSpliter);
				}
			       
				LinearLayout row = (LinearLayout) mLayoutInflater.inflate( R.layout.custom_menu_row , null);
				row.setLayoutParams(
						new WindowManager.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));					


				for (int j = 0; j < divisor && popedItemCount < itemCount; popedItemCount++, j++) {
					CustomMenuItem cmi = mMenuItems.get(popedItemCount);
					// Items must carry consecutive ids starting at 1, matching their grid slot
					// (row i, column j gives id i * divisor + j + 1). The first gap ends the row,
					// and since popedItemCount is not advanced by the break, the same item is
					// retried in the next row. For example, with divisor 3 and ids 1, 2, 5, row 0
					// shows 1 and 2, and then 5 fails every later slot check and is never shown.
					if (cmi.getId() != i * divisor + j + 1)// No item for this position
						break;
					if (j!=0){
					View itemLayoutSpliter = mLayoutInflater.inflate(R.layout.custom_menu_item_vertical_spliter , null);
					itemLayoutSpliter.setLayoutParams(
							new LinearLayout.LayoutParams(	LayoutParams.WRAP_CONTENT,																									
							LayoutParams.MATCH_PARENT
							));
					row.addView(itemLayoutSpliter);
					}
					
					View itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item , null);
					// Width 0 with weight 1 gives each item an equal share of the row width, at a
					// fixed height converted from 78dp.
					itemLayout.setLayoutParams(
							new LinearLayout.LayoutParams(	0 ,
							itemHeightPixel,
							1.0f																									
							));
					final TextView tv = (TextView) itemLayout.findViewById(R.id.custom_menu_item_caption);
					tv.setText(cmi.getCaption());	
					tv.setTextColor(Color.parseColor(normalColor));
					
					final ImageView iv = (ImageView) itemLayout.findViewById(R.id.custom_menu_item_icon);
					
					
					// check_skin selects Drawable icons over resource ids, so items must have been
					// built with the matching CustomMenuItem constructor.
					if (check_skin) {
					iv.setImageDrawable(cmi.getImageDrawableId());
					}
					else
					iv.setImageResource(cmi.getImageResourceId());					
					final CustomMenuItem finalCMI=cmi;
					itemLayout.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Selection fires on ACTION_UP only; a cancelled gesture leaves the
							// pressed icon and touch color in place.
							if (event.getAction()==MotionEvent.ACTION_DOWN) {
								if (check_skin)
									{
									
									iv.setImageDrawable(finalCMI.getClickImageDrawableId());
									}
								else
									{
									iv.setImageResource(finalCMI.getClickImageResourceId());
									}
									tv.setTextColor(Color.parseColor(touchColor));

							} else if (event.getAction()== MotionEvent.ACTION_UP) {
								if (check_skin)
									iv.setImageDrawable(finalCMI.getImageDrawableId());
									else
									{
									iv.setImageResource(finalCMI.getImageResourceId());
									}
									
									tv.setTextColor(Color.parseColor(normalColor));
								// mListener is not null-checked, so a null listener throws on the
								// first selection.
								mListener.MenuItemSelectedEvent(finalCMI);
								if (mHideOnSelect)
									hide();
							}
							return false;
						}
					});
					
					row.addView(itemLayout);
				}

				table.addView(row);
			}

			return true;

		}
		return true;

	}

	/**
	 * Hides the Menu.
	 */
	public synchronized void hide() {
		mIsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

	}

	/**
	 * Implemetns data for handle events of Menu class.
	 */
	public interface OnMenuItemSelectedListener {
		public static final int STYLE_SONG = 0;
		public static final int STYLE_ALBUM = 1;
		public static final int STYLE_PLAYLIST = 2;
		public static final int STYLE_CONTROLLER =3; 
			
		public static final int MENU_ITEM_1 = 1;
		public static final int MENU_ITEM_2 = 2;
		public static final int MENU_ITEM_3 = 3;
		public static final int MENU_ITEM_4 = 4;
		public static final int MENU_ITEM_5 = 5;
		public static final int MENU_ITEM_6 = 6;

	

		/**
		 * This method is called when user select a MenuItem.
		 * 
		 * @param sender
		 * The parent of Menu instance.
		 * @param e
		 * The selected CustomMenuItem.
		 */
		public abstract void MenuItemSelectedEvent(Fragment sender, CustomMenuItem e);
		public abstract void MenuItemSelectedEvent(CustomMenuItem e);
	}
	
}
