/*
 * Popup that renames a song file within its own folder while keeping its extension. onCreate
 * splits the "path" extra into folder, bare name and extension, and puts the name in the edit box.
 * Save rebuilds the path from the edited name and renames the file, returning RESULT_OK with the
 * new path under "changedSongPath". An unchanged name, a failed rename or Cancel return without a
 * path.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.io.File;

public class SongRenamePopupActivity extends Activity {
	private EditText filename_edit;
	File file = null;
	
	private String oldSongPath;
	private String oldFileName;
	private String newFileName;
	private String newSongPath;
	private String folderPath;
	private String fileFormat;
	
	// Hide the system bars when immersive mode is selected
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isImmersiveSelected = sp.getBoolean("use_immersive", false);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
			View decorView = getWindow().getDecorView();
			if(isImmersiveSelected) MusicUtils.setUIImmersiveMode(decorView);
			else MusicUtils.setUIDefaultMode(decorView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this popup is open.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.song_rename);
		// The dialog window fills the width and is only as tall as its content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((Button)findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newFileName = filename_edit.getText().toString();
				// For example, "/music/a.mp3" with the name edited to "b" gives "/music/b.mp3".
				newSongPath = folderPath + newFileName + "." + fileFormat;
				// Compares full paths, so leaving the name as it was makes no rename attempt.
				if(oldSongPath.equals(newSongPath)){
					setResult(RESULT_CANCELED);
					finish();
				}
				else {
					// A rename that fails returns RESULT_CANCELED, as an unchanged name does.
					if(!file.renameTo(new File(newSongPath))){
						setResult(RESULT_CANCELED);
						finish();
						return;
					}
					
					Intent intent = new Intent();
					intent.putExtra("changedSongPath", newSongPath);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		filename_edit = (EditText) findViewById(R.id.filename_edit);
		oldSongPath = getIntent().getStringExtra("path");	
		// Uses the last '/' and the last '.', so "/music/my.song.mp3" gives the name "my.song",
		// the folder "/music/" and the format "mp3".
		oldFileName = oldSongPath.substring(oldSongPath.lastIndexOf('/')+1,oldSongPath.lastIndexOf('.'));
		folderPath = oldSongPath.substring(0,oldSongPath.lastIndexOf('/')+1);
		fileFormat = oldSongPath.substring(oldSongPath.lastIndexOf('.')+1,oldSongPath.length());
		file = new File(oldSongPath);
		filename_edit.setText(oldFileName);
	}	
}
