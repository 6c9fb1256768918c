/*
 * The start: runs the app under Robolectric (the Android host) on a folder of audio files, e.g.
 *   mvn -q test -Dtest=RunApp -Dmusic.dir=/path/to/music
 * It launches MainActivity with PlaybackService bound, plays the first song for a moment, prints
 * what the screen shows and writes a screenshot to target/screenshot.png. Not a test; the default
 * test run leaves it out.
 */
package com.maven.host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.maven.blueplayer.MainActivity;
import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		AndroidHost.startPlaybackService(new File(System.getProperty("music.dir", "music")));
		MainActivity activity = AndroidHost.launch(MainActivity.class, null);
		ListView list = findList(activity.findViewById(R.id.fl_mainContainer));
		// A tap on the first song plays the list from there.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		AndroidHost.run(2000);
		System.out.println("Title:    " + AndroidHost.text(activity, R.id.tv_nowPlayTitle));
		System.out.println("Artist:   " + AndroidHost.text(activity, R.id.tv_nowPlayArtist));
		System.out.println("Position: " + AndroidHost.text(activity, R.id.tvNowTime) + " / " + AndroidHost.text(activity, R.id.tvSongDuration));
		System.out.println("Playing:  " + MusicUtils.sService.isPlaying());
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.row_title);
			TextView sub = (TextView) list.getChildAt(i).findViewById(R.id.row_sub);
			System.out.println("Row " + i + ":    " + title.getText() + " - " + sub.getText());
		}
		MusicUtils.sService.pause(false, true);
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}
}
