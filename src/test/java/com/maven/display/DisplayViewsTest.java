/*
 * Checks the custom views in com.maven.display by laying them out and feeding them canvases and
 * touch events under Robolectric. LineCanvas records each drawLine call, so drawing can be checked
 * as plain coordinates. The tests cover three things: equaliser band hit-testing after size and
 * band-count changes, the bounds of the Hermite curve, and separate reflection bitmaps per view. A
 * fourth test sends jog dial touches with no listener set.
 */
package com.maven.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class DisplayViewsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Keeps the lines drawn on it: x1, y1, x2, y2 each. */
	private static class LineCanvas extends Canvas {
		/**
		 * Each entry holds four values in call order.
		 */
		final List<float[]> lines = new ArrayList<float[]>();

		@Override
		public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
			lines.add(new float[] { x1, y1, x2, y2 });
		}
	}

	@Test
	public void eqCanvasFollowsItsBandCountAndSize() {
		EqCanvasView eq = new EqCanvasView(context);
		eq.setBandsCount(5);
		// The band count changes both before and after the first layout. Hit-testing must use the
		// latest count and the latest size, not those seen at the first draw.
		eq.layout(0, 0, 900, 500);
		eq.setBandsCount(9);
		eq.draw(new LineCanvas());

		final int[] band = { -1 };
		eq.setOnEqApplyValueListener(new EqCanvasView.OnEqApplyValuesListener() {
			public void value(int index, int level) {
				band[0] = index;
			}
		});
		// Twice as wide: x = 300 now lies in the second of nine 200-wide bands.
		eq.layout(0, 0, 1800, 500);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN must be enough to report a band to the listener.
		eq.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 250, 0));
		assertEquals(1, band[0]);
	}

	@Test
	public void curveStartsAtTheFirstSampleAndStaysWithinAPeak() {
		LineCanvas canvas = new LineCanvas();
		// The points are (0,0), (100,100) and (200,90). A monotonic spline must not overshoot the
		// peak at 100, so each segment end stays at or below it, within a small float tolerance.
		new HermiteCurve().monotonic_cubic_Hermite_spline(new double[] { 0, 100, 200 }, new double[] { 0, 100, 90 }, canvas, new Paint(),
				false, true, 0);
		assertEquals(0f, canvas.lines.get(0)[0], 0.001f);
		assertEquals(0f, canvas.lines.get(0)[1], 0.001f);
		for (float[] line : canvas.lines)
			assertTrue("y " + line[3], line[3] <= 100.001f);
	}

	@Test
	public void eachReflectionKeepsItsOwnImage() {
		ReverseImageView first = new ReverseImageView(context), second = new ReverseImageView(context);
		first.setDrawing(true);
		first.layout(0, 0, 100, 100);
		second.layout(0, 0, 100, 100);
		first.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		second.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// Only the first view has drawing turned on. Each view must still hold a bitmap of its own
		// rather than one shared between them.
		assertNotSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
	}

	@Test
	public void jogDialWithoutAListenerTurns() {
		JogShuttleImageView jog = new JogShuttleImageView(context);
		jog.initJogView(com.maven.blueplayer.R.drawable.effect_jog_dot, com.maven.blueplayer.R.drawable.effect_jog_dot, true, true, 0, 0, false);
		jog.layout(0, 0, 200, 200);
		long t = SystemClock.uptimeMillis();
		// On a 200x200 view the touch goes from (180,100) to (100,180), a quarter turn about the
		// centre. The test passes if no exception is thrown with no listener set.
		jog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 180, 100, 0));
		jog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 180, 0));
	}
}
