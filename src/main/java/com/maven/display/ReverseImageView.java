package com.maven.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 설정된 이미지를 상하로 뒤집고 그라데이션으로 흐리게 만들어 보여주는 ImageView
 */
public class ReverseImageView extends ImageView {
	
	/**
	 * Each instance keeps its own output bitmap; a new bitmap is made only when the view size
	 * differs from the last one.
	 */
	private Bitmap bmTemp=null;
	private int lastW=0;
	private int lastH=0;
	/**
	 * Static as well, so setDrawing on any instance turns the reflection on or off for all
	 * instances.
	 */
	private static boolean	drawing = false;
	
	public ReverseImageView(Context context) {
		super(context);
		printNowTimeLog("RIV Constructor 1");
	}

	public ReverseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		printNowTimeLog("RIV Constructor 2");
	}
	
	long startTime = 0;
	long lastTime = 0;
	
	private void printNowTimeLog(String msg) {
	}
	
	/**
	 * Only later setImageDrawable calls see the new value; the image already shown is not redrawn.
	 */
	public void setDrawing( boolean drawing ) {	
		ReverseImageView.drawing = drawing;
	}
	
	/**
	 * Both sizes are forced to EXACTLY, so the view takes all the space its parent offers. With an
	 * UNSPECIFIED parent the size may be 0, and the reflection is then skipped.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height= MeasureSpec.getSize(heightMeasureSpec);
	
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width,  MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) );
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		printNowTimeLog("RIV start");

		//  그리는데 필요한 변수들
		Matrix m = new Matrix();
		Paint paint = new Paint();
		PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		Canvas c = new Canvas();

		printNowTimeLog("RIV 1");

		printNowTimeLog("RIV 2");

		// 그림자 효과를 주기 위해서 BitmapDrawable이어야 한다.
		if( drawable instanceof BitmapDrawable && drawing ){

			//  ImageView에 보여준다 할 때
			//  설정해 준 이미지의 Bitmap을 가져온다.
			Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
			if( bm == null ){
				super.setImageDrawable(drawable);
				return;
			}

			printNowTimeLog("RIV 3");

			//  ImageView의 크기를 구해서 그만큼 짤라야 한다.
			float nowW = getWidth();
			float nowH = getHeight();
			// Before layout the view has no size, so the image is cleared instead of being drawn
			// into a zero-sized bitmap.
			if( nowW == 0 || nowH == 0 ){
				super.setImageDrawable(null);
				return;
			}

			// The old bitmap is dropped, not recycled, because this view may still be showing it.
			if(nowW != lastW || nowH != lastH) { 
				if(bmTemp != null) {
					bmTemp = null;
					printNowTimeLog("RIV 3-1");
				}
				bmTemp = Bitmap.createBitmap((int)nowW, (int)nowH, Bitmap.Config.ARGB_8888);
				lastW = (int)nowW;
				lastH = (int)nowH;
			}

			printNowTimeLog("RIV 4");

			//  최종적으로 그려줄 이미지
			if(bmTemp == null) 
				bmTemp = Bitmap.createBitmap((int)nowW, (int)nowH, Bitmap.Config.ARGB_8888);

			printNowTimeLog("RIV 5");

			//  해당 이미지를 투명하게 만들기 위해서 칠 해준다.
			bmTemp.eraseColor(0);

			printNowTimeLog("RIV 6");

			//  canvas를 생성할 때 Bitmap에 맞게 만든다.
			c.setBitmap(bmTemp);

			printNowTimeLog("RIV 7");

			//  현재 리소스 Bitmap의 그림과 사이즈
			int w = bm.getWidth();
			int h = bm.getHeight();
			float scaleXY;
			// The image is scaled by the longer side of the view. For example, a 100x50 bitmap in
			// a 300x200 view gives a scale of 3, so the result is 300x150.
			if(nowW > nowH) {
				scaleXY = nowW / w; //   nowW > nowH일때 nowW 기준으로 scale만큼 커진다
			}else {
				scaleXY = nowH / h;//   nowW <= nowH일때 nowH 기준으로 scale만큼 커진다
			}

			printNowTimeLog("RIV 8");

			//  스케일 후 상하를 뒤집어서 그린다.
			m.reset();
			m.preScale( scaleXY, scaleXY );
			// The flip is applied after the scale, so the image lands above y=0; the translate by
			// the scaled height moves it back into view.
			m.postScale(1, -1);
			m.postTranslate(0, h * scaleXY);
			c.drawBitmap(bm, m, null );

			printNowTimeLog("RIV 9");

			//  위쪽에서 아래로 갈수록 투명해지도록 그라데이션으로 마스킹한다.
			LinearGradient gradient = new LinearGradient(0, 0, 0, h * scaleXY/4, 0x20ffffff , 0x00ffffff, Shader.TileMode.CLAMP);
			paint.setShader(gradient);
			paint.setXfermode(mode);    
			c.drawRect(0, 0, w * scaleXY , h * scaleXY , paint);

			printNowTimeLog("RIV 10");

			BitmapDrawable bd = new BitmapDrawable(getContext().getResources(),bmTemp);

			printNowTimeLog("RIV 11");
			super.setImageDrawable(bd);

		} else{
			super.setImageDrawable(drawable);
		}

		printNowTimeLog("RIV end");
	}

	/**
	 * Only bitmap resources go through the reflection path; other drawables keep the normal
	 * resource handling.
	 */
	@Override
	public void setImageResource(int resId) {
		Drawable d = getContext().getResources().getDrawable(resId);

		//  해당 리소스의 Drawable을 알아야 한다.
		if(d instanceof BitmapDrawable)
			setImageDrawable(d);
		else
			super.setImageResource(resId);
	}
}
