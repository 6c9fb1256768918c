/*
 * Service that shows a floating, draggable control bar above other apps: an icon plus previous,
 * play-pause, next and close buttons, built in code and added to the WindowManager when the
 * service is created. Button taps send the same playback broadcasts the player listens for. A
 * receiver for play-state and meta changes swaps the play button image. Dragging moves the bar
 * within limits set by setMaxPosition and optimizePosition, and two touch-downs within
 * goActivityTime open MainActivity and stop the service. onDestroy removes the view and
 * unregisters the receiver that onCreate registered.
 */
package com.maven.blueplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class OverlayControl extends Service {

	private int PREV_X;
	private int PREV_Y;
	/**
	 * -1 means the limits are not yet computed; the first touch computes them, once the layout has
	 * measured overlayLeft.
	 */
	private int MAX_X = -1;
	private int MAX_Y = -1;

	private long clickTime;
	private long exClickTime;
	/**
	 * Two ACTION_DOWN events closer together than this count as a double tap.
	 */
	private long goActivityTime = 350; // (ms)

	private float START_X;
	private float START_Y;

	private WindowManager mWindowManager;
	private LinearLayout mPopupControl;
	private WindowManager.LayoutParams mParams;
	private LinearLayout overlayLeft;
	
	ImageView prev;
	ImageView play;
	ImageView next;
	ImageView cancle;
	
	private boolean isViewAdded = false;

	//조절하기
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
		// Always returns true, so the bar keeps receiving the MOVE events of a gesture.
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clickTime = System.currentTimeMillis();
				// Example: exClickTime starts at 0, so a first tap at t=1000 ms gives 0+350 <=
				// 1000 and starts a drag. A second tap at t=1200 gives 1000+350 > 1200 and opens
				// the main screen.
				if (exClickTime + goActivityTime <= clickTime) {
					if (MAX_X == -1) {
						setMaxPosition();
					}
					START_X = event.getRawX();
					START_Y = event.getRawY();
					PREV_X = mParams.x;
					PREV_Y = mParams.y;
				} else { // 더블클릭시 메인 화면으로 이동
					Intent i = new Intent(OverlayControl.this,
							MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					// Cleared before stopSelf, so a later MOVE event does not update a view that
					// onDestroy removes.
					isViewAdded = false;
					stopSelf();
				}
				// Updated on both branches, so each tap is compared with the one just before it.
				exClickTime = clickTime;
				break;
			case MotionEvent.ACTION_MOVE:
				// Adds the offset from the touch-down point to the window position saved at that
				// moment, so the bar follows the finger without jumping.
				int x = (int) (event.getRawX() - START_X);
				int y = (int) (event.getRawY() - START_Y);
				mParams.x = PREV_X + x;
				mParams.y = PREV_Y + y;
				optimizePosition();
				if(isViewAdded)
					mWindowManager.updateViewLayout(mPopupControl, mParams);
				break;
			}
			return true;
		}
	};

	// 알림 이미지 클릭 시 이벤트 처리
	private View.OnClickListener mOverlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Relies on the Integer tags 0 to 3 that settingLayout gives the buttons.
			switch((Integer)v.getTag()){
			case 0: //prev
				sendBroadcast(new Intent(PlaybackService.PREV_ACTION));
				break;
			case 1:	//stop and play
				sendBroadcast(new Intent(PlaybackService.TOGGLEPAUSE_ACTION));
				break;
			case 2: //next
				sendBroadcast(new Intent(PlaybackService.NEXT_ACTION));
				break;
			case 3://cancle
				// Close sends a broadcast that others can react to, then stops this service, whose
				// onDestroy removes the bar.
				sendBroadcast(new Intent("com.maven.blueplayer.overlaycontroller"));
				stopSelf();
				break;
			}
		}
	};


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before addView and checked by the touch listener before each updateViewLayout.
		isViewAdded = true;
		mPopupControl = new LinearLayout(getBaseContext());
		mPopupControl = settingLayout(mPopupControl);
		mPopupControl.setOnTouchListener(mViewTouchListener);

		// TYPE_PHONE places the bar above other apps. FLAG_NOT_FOCUSABLE leaves key input to the
		// window underneath, and FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
		// edges.
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT
				);

		mParams.width = convertDIPToPixel(300);
		mParams.height = convertDIPToPixel(60);
		
		mPopupControl.setBackgroundResource(R.drawable.overlay_bg);
		
		// With TOP|LEFT gravity, mParams.x and y are offsets from the top-left corner, which is
		// what the clamping in optimizePosition assumes.
		mParams.gravity = Gravity.TOP | Gravity.LEFT;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mPopupControl, mParams);
		
		IntentFilter f = new IntentFilter();
        f.addAction(PlaybackService.PLAYSTATE_CHANGED);
        f.addAction(PlaybackService.META_CHANGED);
        registerReceiver(mIntentOverlayControll, f);
	}
	
	/**
	 * Example: at a display density of 3, 60 dip becomes 180 pixels; the float result is
	 * truncated.
	 */
	private int convertDIPToPixel(float size) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, size, getResources()
						.getDisplayMetrics());
	}

	/**
	 * Returns 0 when the platform has no status_bar_height dimension.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Uses the size of overlayLeft, a 60-dip square, rather than that of the whole bar. Example:
	 * on a 1080x1920 screen at density 3 with a 75 px status bar, MAX_X = 1080 - 180 = 900 and
	 * MAX_Y = 1920 - 180 - 75 = 1665.
	 */
	private void setMaxPosition() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		MAX_X = metrics.widthPixels - overlayLeft.getWidth();
		MAX_Y = metrics.heightPixels - overlayLeft.getHeight()
				- getStatusBarHeight();
	}

	/**
	 * The upper bounds are applied before the zero floor, so if a limit is negative the position
	 * ends at 0.
	 */
	private void optimizePosition() {
		if (mParams.x > MAX_X) {
			mParams.x = MAX_X;
		}
		if (mParams.y > MAX_Y) {
			mParams.y = MAX_Y;
		}
		if (mParams.x < 0) {
			mParams.x = 0;
		}
		if (mParams.y < 0) {
			mParams.y = 0;
		}
	}

	/**
	 * Builds five 60-dip children in a row: the icon column, then the previous, play, next and
	 * close buttons, each with 10 dip padding and an Integer tag that mOverlayListener reads.
	 */
	private LinearLayout settingLayout(LinearLayout ll) {
		int paddingDip;//10 dp
		LinearLayout.LayoutParams params;
		LinearLayout.LayoutParams paramsPrev;
		LinearLayout.LayoutParams paramsPlay;
		LinearLayout.LayoutParams paramsNext;
		LinearLayout.LayoutParams paramsCancle;
		
		// Kept in a field because setMaxPosition reads its measured size.
		overlayLeft = new LinearLayout(this);
		
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = convertDIPToPixel(60);
		params.height = convertDIPToPixel(60);
		overlayLeft.setLayoutParams(params);
		overlayLeft.setOrientation(LinearLayout.VERTICAL);
		
		paddingDip = convertDIPToPixel(10);
		
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.overlay_icon);
		icon.setMinimumHeight(convertDIPToPixel(60));
		icon.setMinimumWidth(convertDIPToPixel(60));
		icon.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		overlayLeft.addView(icon);		
		
		LinearLayout overlayPrev = new LinearLayout(this);
		paramsPrev = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayPrev.setLayoutParams(paramsPrev);
		overlayPrev.setOrientation(LinearLayout.HORIZONTAL);
		overlayPrev.setGravity(Gravity.CENTER_VERTICAL);

		paramsPrev.width = convertDIPToPixel(60);
		paramsPrev.height = convertDIPToPixel(60);
		prev = new ImageView(this);
		prev.setMinimumHeight(convertDIPToPixel(60));
		prev.setMinimumWidth(convertDIPToPixel(60));
		prev.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		prev.setImageResource(R.drawable.overlay_prev);
		prev.setOnClickListener(mOverlayListener);
		prev.setTag(new Integer(0));
		overlayPrev.addView(prev);
		
		LinearLayout overlayPlay = new LinearLayout(this);
		paramsPlay = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayPlay.setLayoutParams(paramsPrev);
		overlayPlay.setOrientation(LinearLayout.HORIZONTAL);
		overlayPlay.setGravity(Gravity.CENTER_VERTICAL);

		paramsPlay.width = convertDIPToPixel(60);
		paramsPlay.height = convertDIPToPixel(60);
		play = new ImageView(this);
		play.setMinimumHeight(convertDIPToPixel(60));
		play.setMinimumWidth(convertDIPToPixel(60));
		play.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		// Starts with the pause image; mIntentOverlayControll changes it on play-state broadcasts.
		play.setImageResource(R.drawable.overlay_pause);
		play.setOnClickListener(mOverlayListener);
		play.setTag(new Integer(1));
		overlayPlay.addView(play);
		
		LinearLayout overlayNext = new LinearLayout(this);
		paramsNext = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayNext.setLayoutParams(paramsPrev);
		overlayNext.setOrientation(LinearLayout.HORIZONTAL);
		overlayNext.setGravity(Gravity.CENTER_VERTICAL);

		paramsNext.width = convertDIPToPixel(60);
		paramsNext.height = convertDIPToPixel(60);
		next = new ImageView(this);
		next.setMinimumHeight(convertDIPToPixel(60));
		next.setMinimumWidth(convertDIPToPixel(60));
		next.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		next.setImageResource(R.drawable.overlay_next);
		next.setOnClickListener(mOverlayListener);
		next.setTag(new Integer(2));
		overlayNext.addView(next);
		
		LinearLayout overlayCancle = new LinearLayout(this);
		paramsCancle = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		overlayCancle.setLayoutParams(paramsPrev);
		overlayCancle.setOrientation(LinearLayout.HORIZONTAL);
		overlayCancle.setGravity(Gravity.CENTER_VERTICAL);

		paramsCancle.width = convertDIPToPixel(60);
		paramsCancle.height = convertDIPToPixel(60);
		cancle = new ImageView(this);
		cancle.setMinimumHeight(convertDIPToPixel(60));
		cancle.setMinimumWidth(convertDIPToPixel(60));
		cancle.setPadding(paddingDip, paddingDip, paddingDip, paddingDip);
		cancle.setImageResource(R.drawable.overlay_cancle);
		cancle.setOnClickListener(mOverlayListener);
		cancle.setTag(new Integer(3));
		overlayCancle.addView(cancle);
		
		ll.addView(overlayLeft);
		ll.addView(overlayPrev);
		ll.addView(overlayPlay);
		ll.addView(overlayNext);
		ll.addView(overlayCancle);
		
		return ll;
	}

	/**
	 * Recomputes the limits for the new screen size, as after a rotation, then pulls the bar back
	 * inside them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setMaxPosition();
		optimizePosition();
		mWindowManager.updateViewLayout(mPopupControl, mParams);
	}
	
	@Override
	public void onDestroy() {
		if(mWindowManager != null){
			if(mPopupControl != null){
				mWindowManager.removeView(mPopupControl);
			}
		}
		unregisterReceiver(mIntentOverlayControll);
		super.onDestroy();
	}
	
	BroadcastReceiver mIntentOverlayControll = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing playing extra counts as not playing and shows the play image.
			if(intent.getBooleanExtra("playing", false)){
				play.setImageResource(R.drawable.overlay_pause);
			} else {
				play.setImageResource(R.drawable.notification_play);
			}
		}
	};
}
