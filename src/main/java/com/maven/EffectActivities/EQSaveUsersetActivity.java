/*
 * Takes a name from the popup and has the player service keep the current EQ bands as a user set
 * under it. It then makes that set the selected one and closes with RESULT_OK; Cancel closes with
 * RESULT_CANCELED. Every service call goes through MusicUtils.sService, bound in onCreate and
 * released in onDestroy.
 */
package com.maven.EffectActivities;

import java.util.Arrays;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

/**
 * Asks for a name and keeps the current 9 EQ bands as a user set under it, then selects that set
 * and returns RESULT_OK; Cancel returns RESULT_CANCELED.
 */
public class EQSaveUsersetActivity extends Activity implements ServiceConnection {
	private MusicUtils.ServiceToken mToken;
	private EditText etName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_eq_save_userset);
		etName = (EditText) findViewById(R.id.etUsersetName);
		((Button) findViewById(R.id.btnUsersetSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(etName.getText().toString().trim());
			}
		});
		((Button) findViewById(R.id.btnUsersetCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// The token is the handle onDestroy gives back to unbindFromService.
		mToken = MusicUtils.bindToService(this, this);
	}

	private void save(String name) {
		// An empty name and a missing service both stop here with the same empty-name toast, and
		// the popup stays open.
		if (name.length() == 0 || MusicUtils.sService == null) {
			Toast.makeText(this, R.string.userset_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			MusicUtils.sService.setEqUserset(name);
			int index = Arrays.asList(MusicUtils.sService.getEqUsersetList()).indexOf(name);
			// Preset sets come first in the index space, so the user set's index is offset by the
			// preset count: with 10 entries in EQList and the new name third in the user list, the
			// index is 12.
			MusicUtils.sService.setEqUsersetIndex(getResources().getStringArray(R.array.EQList).length + index);
			MusicUtils.sService.setIsEqSaved(true);
		} catch (RemoteException e) {
		}
		// A RemoteException from any call above still ends here with RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		MusicUtils.unbindFromService(mToken);
		super.onDestroy();
	}

	/**
	 * The binder passed in is not kept; save reads MusicUtils.sService instead.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
