/*
 * Persists player and audio-effect settings in one SharedPreferences store: song lists, playback
 * state, the chosen effect and its levels, EQ presets, named user EQ sets, per-effect serial EQ
 * values and widget appearance. Each setter stages a value on the one editor made in the
 * constructor and commits it at once, and each getter reads straight from the preferences with a
 * fixed default. Lists are kept as JSON array strings; the user EQ set names also keep a count
 * under a separate key, and setEqUsersetList writes both together. Serial EQ keys end with the
 * current effect index, so their reads and writes follow whatever setCurrentEffectIndex last
 * stored.
 */
package com.maven.InfoClass;

import android.content.SharedPreferences;

import com.maven.effects.EQ;
import com.maven.effects.SerialEQ;
import com.maven.etc.BuildConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class SaveModule {
	SharedPreferences sharedPreference = null;
	/**
	 * One editor is created up front and reused by every setter, so each put is committed by the
	 * commit() in the same method.
	 */
	SharedPreferences.Editor editor = null;
	
	public SaveModule(SharedPreferences sp) {
		sharedPreference = sp;		
		editor = sharedPreference.edit();

	}

	/**
	 * Each id is added as a JSON number; an empty array stores null, which removes the key, so
	 * getSongList then returns null.
	 */
	public void setSongList(String key, long[] values) {	
		   JSONArray a = new JSONArray();
		   for (int i = 0; i < values.length; i++) {
		        a.put(values[i]);
		   }
		   if (values.length != 0) {
		        // For example, {3, 17} is stored as the string "[3,17]".
		        editor.putString(key, a.toString());		        
		   } else {
                editor.putString(key, null);
		   }
		   // The length is written together with the data. This key is shared by all song-list keys,
		   // so getSongList sizes its result from the JSON instead.
		   editor.putInt("listLength", values.length);
		   // commit() writes synchronously on the calling thread before returning.
		   editor.commit();	
	}

	/**
	 * Reverses setSongList: "[3,17]" gives a two-element array {3, 17}.
	 */
	public long[] getSongList(String key) {		
		long[] ls = null;
		String json = sharedPreference.getString(key, null);
		// A missing JSON string (an empty list is stored as null) yields null, not an empty array.
		if (json != null) {
			long[] values = null;
			try {
			JSONArray a = new JSONArray(json);
				// Sized from this key's JSON: the stored length is shared by every list key.
				values = new long[a.length()];
				for (int i=0; i<a.length(); i++) {
			        values[i] = a.getLong(i);
			    }
			} catch (JSONException e) {
			}
			// On a parse error of an entry the partly filled array is still returned; the entries
			// not yet read stay 0.
			ls = values;
		}
		return ls;
	}
	
	public void setPreVolume(int volume) {
		editor.putInt("preVolume", volume);
		editor.commit();
	}
	
	public int getPreVolume() {
		// Reads fall back to 7 until setPreVolume has stored a value.
		return sharedPreference.getInt("preVolume", 7);
	}
	
	public void setSongIndex(int songIndex) {
		editor.putInt("songIndex", songIndex);
		editor.commit();		
	}
	
	public int getSongIndex() {
		return sharedPreference.getInt("songIndex", 0);
	}

	public void setPlayMode(int playMode) {
		editor.putInt("playMode", playMode);
		editor.commit();
	}
	
	public int getPlayMode() {
		// Until setPlayMode is called this returns 2.
		return sharedPreference.getInt("playMode", 2);
	}
	
	public void setIsShuffle(boolean isOn) {
		editor.putBoolean("isShuffle", isOn);
		editor.commit();
	}
	
	public boolean getIsShuffle() {
		return sharedPreference.getBoolean("isShuffle", false);
	}
	
	public void setBGMModeOn(boolean isOn) {
		editor.putBoolean("BGMModeOn", isOn);
		editor.commit();
	}
	
	public boolean getBGMModeOn() {
		return sharedPreference.getBoolean("BGMModeOn", false);
	}
	
	public int getCurrentEffectIndex() {	
		// The default 5 is the index that getCurrentEffect maps to "NORMAL".
		return sharedPreference.getInt("currentEffectIndex", 5);
	}
	
	public void setCurrentEffectIndex(int index) {	
		editor.putInt("currentEffectIndex", index);
		editor.commit();
	}
	
	/**
	 * Maps the stored effect index to a label; index 4 defers to getEqEffectName, and an index
	 * outside 0 to 5 matches no case and yields an empty string.
	 */
	public String getCurrentEffect() {
		String currentEffect = "";
		// Read with the same key and default as getCurrentEffectIndex, so both always agree on the
		// current effect.
		switch (sharedPreference.getInt("currentEffectIndex", 5)) {
		case 0: currentEffect = "XOME-i"; break;
		case 1: currentEffect = "MEX"; break;
		case 2: currentEffect = "LIVE"; break;
		case 3: currentEffect = "eVS"; break;
		case 4: currentEffect = getEqEffectName(); break;
		case 5: currentEffect = "NORMAL"; break;
		}		
		return currentEffect;
	}
	
	/**
	 *The following XOME method added 
	 */
	public void setXomeDepth(int depth) {
		editor.putInt("xomeDepth", depth);
		editor.commit();
	}
	
	public int getXomeDepth() {
		return sharedPreference.getInt("xomeDepth", 15);
	}
	/**
	 *The following Mex method added 
	 */
	public void setMexDepth(int depth) {
		editor.putInt("mexDepth", depth);
		editor.commit();
	}
	
	public int getMexDepth() {
		return sharedPreference.getInt("mexDepth", 29);
	}
	
	public void setMexTreble(int treble) {
		editor.putInt("mexTreble", treble);
		editor.commit();
	}
	
	public void setMexBass(int bass) {
		editor.putInt("mexBass", bass);
		editor.commit();
	}
	
	public int getMexBass() {
		return sharedPreference.getInt("mexBass", 27);
	}
	 

	/**
	 *The following live method added 
	 */
	public void setLiveDepth(int depth) {
		editor.putInt("liveDepth", depth);
		editor.commit();
	}
	
	public int getLiveDepth() {
		return sharedPreference.getInt("liveDepth", 15);
	}
	
	public void setLiveWide(int wide) {
		editor.putInt("liveWide", wide);
		editor.commit();
	}
	
	public int getLiveWide() {
		return sharedPreference.getInt("liveWide", 22);
	}
	
	/**
	 *The following xtx method added 
	 */
	public void setXtxDepth(int depth) {
		editor.putInt("xtxDepth", depth);
		editor.commit();
	}
	
	public int getXtxDepth() {
		return sharedPreference.getInt("xtxDepth", 3);
	}
	 
	/**
	 *The following nmormal method added 
	 */
	public void setNormalDepth(int depth) {
		editor.putInt("normalDepth", depth);
		editor.commit();
	}
	
	public int getNormalDepth() {
		return sharedPreference.getInt("normalDepth", 0);
	}
	
	public void setNormalTreble(int treble) {
		editor.putInt("normalTreble", treble);
		editor.commit();
	}

	public int getNormalTreble() {
		return sharedPreference.getInt("normalTreble", 0);
	}

	public void setNormalBass(int bass) {
		editor.putInt("normalBass", bass);
		editor.commit();
	}
	
	public int getNormalBass() {
		return sharedPreference.getInt("normalBass", 0);
	}
	
	//EQ methods
	public void setEqIndex(int eqIndex) {	
		editor.putInt("eqIndex", eqIndex);
		editor.commit();
	}
	
	public int getEqIndex() {
		return sharedPreference.getInt("eqIndex", 0);
	}
	
	public void setEqUsersetIndex(int eqUsersetIndex) {
		editor.putInt("eqUsersetIndex", eqUsersetIndex);
		editor.commit();
	}
		
	public int getEqUsersetIndex() {
		return sharedPreference.getInt("eqUsersetIndex", 0);
	}
	
	public String getEqEffectName() {
		String eqEffectName;
		// Indices 0 to 12 are fixed preset labels; any other value, such as a userset index, falls
		// to the default branch.
		switch (getEqIndex()) {
		case 0: eqEffectName = "NORMAL"; break;
		case 1: eqEffectName = "VOICE"; break;
		case 2: eqEffectName = "SOFTROCK"; break;
		case 3:	eqEffectName = "JAZZ"; break;
		case 4:	eqEffectName = "POP"; break;
		case 5:	eqEffectName = "BLUES"; break;
		case 6:	eqEffectName = "FUNK"; break;
		case 7:	eqEffectName = "CLASSIC"; break;
		case 8:	eqEffectName = "COUNTRY"; break;
		case 9:	eqEffectName = "DANCE"; break;
		case 10: eqEffectName = "ROCK"; break;
		case 11: eqEffectName = "HIPHOP"; break;
		case 12: eqEffectName = "R & B"; break;
		default:
			String[] eqUsersetList = getEqUsersetList();
			int usersetIndex = getEqUsersetIndex();
			/*Userset indices follow the 13 built-in presets,
			 * so strip that offset to index the userset list
			 */
			if (usersetIndex >= EQ.USERSET_INDEX) {
				usersetIndex -= EQ.USERSET_INDEX;
			}
			int usersetLength = 0;
			if (eqUsersetList != null) {
				usersetLength = eqUsersetList.length;
			}			
			// A missing list gives length 0, so any index falls back to "USERSET" here rather than
			// reading a null array.
			if (usersetIndex >= usersetLength) {
				eqEffectName = "USERSET";
			} else {
				eqEffectName = eqUsersetList[usersetIndex];
			}
			// When the EQ is marked unsaved the label is "USERSET" even if a saved name was found
			// above.
			if (!getIsEqSaved()) {
				eqEffectName = "USERSET";
			}
		}
		return eqEffectName;
	}
	
	/**
	 * Requires at least nine entries, or an ArrayIndexOutOfBoundsException is thrown; entries past
	 * the ninth are ignored. Each of the nine setters commits on its own.
	 */
	public void setEqParams(int[] eqParams) {
		setEqParam1(eqParams[0]);
		setEqParam2(eqParams[1]);
		setEqParam3(eqParams[2]);
		setEqParam4(eqParams[3]);
		setEqParam5(eqParams[4]);
		setEqParam6(eqParams[5]);
		setEqParam7(eqParams[6]);
		setEqParam8(eqParams[7]);
		setEqParam9(eqParams[8]);
	}
	
	/**
	 * Fills the caller's array in place from keys eqParam1 upward; positions past the ninth read
	 * keys no setter here writes, so they get 0.
	 */
	public void getEqParams(int[] ar) {
		for(int i = 0; i < ar.length; i++) {
			ar[i] = sharedPreference.getInt("eqParam" + (i + 1), 0);
		}
	}
	
	/**
	 * Same reads as getEqParams, but into a new array of EQ.PARAM_LEN entries.
	 */
	public int[] getEqValueParams() {
		int[] eqParams = new int[EQ.PARAM_LEN];
		for(int i = 0; i < eqParams.length; i++) {
			eqParams[i] = sharedPreference.getInt("eqParam" + (i + 1), 0);
		}
		return eqParams;
	}
	
	public void setEqParam1(int eqParam1) {
		editor.putInt("eqParam1", eqParam1);
		editor.commit();
	}
	
	public int getEqParam1() {
		return sharedPreference.getInt("eqParam1", 0);
	}
	
	public void setEqParam2(int eqParam2) {
		editor.putInt("eqParam2", eqParam2);
		editor.commit();
	}
	
	public int getEqParam2() {
		return sharedPreference.getInt("eqParam2", 0);
	}

	public void setEqParam3(int eqParam3) {
		editor.putInt("eqParam3", eqParam3);
		editor.commit();
	}
	
	public int getEqParam3() {
		return sharedPreference.getInt("eqParam3", 0);
	}

	public void setEqParam4(int eqParam4) {
		editor.putInt("eqParam4", eqParam4);
		editor.commit();
	}
	
	public int getEqParam4() {
		return sharedPreference.getInt("eqParam4", 0);
	}

	public void setEqParam5(int eqParam5) {
		editor.putInt("eqParam5", eqParam5);
		editor.commit();
	}
	
	public int getEqParam5() {
		return sharedPreference.getInt("eqParam5", 0);
	}

	public void setEqParam6(int eqParam6) {
		editor.putInt("eqParam6", eqParam6);
		editor.commit();
	}
	
	public int getEqParam6() {
		return sharedPreference.getInt("eqParam6", 0);
	}

	public void setEqParam7(int eqParam7) {
		editor.putInt("eqParam7", eqParam7);
		editor.commit();
	}
	
	public int getEqParam7() {
		return sharedPreference.getInt("eqParam7", 0);
	}

	public void setEqParam8(int eqParam8) {
		editor.putInt("eqParam8", eqParam8);
		editor.commit();
	}
	
	public int getEqParam8() {
		return sharedPreference.getInt("eqParam8", 0);
	}
	
	public void setEqParam9(int eqParam9) {
		editor.putInt("eqParam9", eqParam9);
		editor.commit();
	}
	
	public int getEqParam9() {
		return sharedPreference.getInt("eqParam9", 0);
	}
	
	public void setIsEqSaved(boolean isEqSaved) {
		editor.putBoolean("isEqSaved", isEqSaved);
		editor.commit();	
	}
	
	public boolean getIsEqSaved() {
		// Defaults to true, so getEqEffectName shows a stored user set name until
		// setIsEqSaved(false) is called.
		return sharedPreference.getBoolean("isEqSaved", true);
	}
	
	/**
	 * The array is sized from usersetListLength and filled from the usersetList JSON; a zero count
	 * or a missing JSON string returns null.
	 */
	public String[] getEqUsersetList() {
		String[] ss = null;
		int length = sharedPreference.getInt("usersetListLength", 0);
		String json = sharedPreference.getString("usersetList", null);
		if (length != 0) {
			String[] values = new String[length];
			if (json != null) {			
				try {
				JSONArray a = new JSONArray(json);
					// If the JSON holds fewer names than the stored count, the remaining slots
					// stay null.
					for (int i=0; i<a.length(); i++) {
				        values[i] = a.getString(i);
				    }
				} catch (JSONException e) {
				}
				ss = values;
			}
		}
		return ss;
	}
	
	/**
	 * Writes the names and their count in one commit, so getEqUsersetList sees a matching pair.
	 */
	public void setEqUsersetList(String[] values) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < values.length; i++) {
		    a.put(values[i]);
		}
		if (values.length != 0) {
		    editor.putString("usersetList", a.toString());
		} else {
		    editor.putString("usersetList", null);
		}
		editor.putInt("usersetListLength", values.length);
		editor.commit();
	}
	
	/**
	 * Adds the name to the end of the list if it is not already there, then stores the parameters
	 * as a JSON array under a key equal to the name. With list [A, B], saving "C" gives [A, B, C];
	 * saving "B" leaves the list and overwrites B's values.
	 */
	public void setEqUserset(String name, int[] eqParams) {
		
		String[] usersetList = getEqUsersetList();
		if (usersetList != null) {
			
			String[] newUsersetList = null;
			boolean isOverwrite = false;
			// Exact, case-sensitive match; the loop does not stop early, and any match leaves the
			// list unchanged.
			for(int i = 0; i < usersetList.length; i++) {
				if (usersetList[i].equals(name)){
					isOverwrite = true;
				}
			}
			if (!isOverwrite) {
				newUsersetList = new String[usersetList.length + 1];
				for(int i = 0; i < usersetList.length; i++) {
					newUsersetList[i] = usersetList[i];
				}
				newUsersetList[newUsersetList.length - 1] = name;
				setEqUsersetList(newUsersetList);
			}
		} else {
			// With no stored list, the first set starts a new one-element list.
			String[] newUsersetList = new String[1];
			newUsersetList[0] = name;
			setEqUsersetList(newUsersetList);
		}
		
		JSONArray a = new JSONArray();
		for (int i = 0; i < eqParams.length; i++) {
			a.put(eqParams[i]);
		}
		if (eqParams.length != 0) {
			editor.putString(name, a.toString());
		} else {
			editor.putString(name, null);
		}
		editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored under the name; otherwise an array of EQ.PARAM_LEN
	 * values, with 0 for any position the JSON does not fill.
	 */
	public int[] getEqUserset(String name) {
		int[] values = null;
		String json = sharedPreference.getString(name, null);
		if (json != null) {			
			values = new int[EQ.PARAM_LEN];
			try {
				JSONArray a = new JSONArray(json);
					for (int i = 0; i < a.length(); i++) {
				        values[i] = a.getInt(i);
				    }
				} catch (JSONException e) {
				}
		}
		return values;
	}

/**
 * Takes the index in userset numbering, as stored by setEqUsersetIndex. With list [A, B, C] and
 * index EQ.USERSET_INDEX + 1, the real position is 1: slot 0 keeps A and slot 1 takes C, giving
 * [A, C].
 */
public void deleteEqUserset(int eqUsersetIndex) {
		
		String[] currentUserset = getEqUsersetList();
		// The new array is one shorter than the current list; every entry at or after the removed
		// position is shifted down by one.
		String[] newUserset = new String[currentUserset.length - 1];
		
		int realEqUsersetIndex = eqUsersetIndex - EQ.USERSET_INDEX;
		
		for(int i = 0; i < newUserset.length; i++) {
			if ( i < realEqUsersetIndex){
				newUserset[i] = currentUserset[i];
			}
			else {
				newUserset[i] = currentUserset[i + 1];
			}
		}
		setEqUsersetList(newUserset);
		/*
		 *If the selected userset came after the deleted one, shift the
		 *current userset index down by one, otherwise do nothing.
		 */
		int newUsersetIndex = getEqUsersetIndex();
		// If the selected set is the one deleted, the index is left as is and now refers to the
		// next name, or past the end, where getEqEffectName shows "USERSET".
		if (newUsersetIndex > eqUsersetIndex) {
			setEqUsersetIndex(newUsersetIndex - 1);
		}
	}
	
	public boolean getIsEqualizerOn() {
		return sharedPreference.getBoolean("isEqualizerOn", false);
	}
	
	/**
	 * stores the EQ index and its parameters
	 */
	public void setEQEffectActivity(int eqIndex, int[] eqParams){
		setEqIndex(eqIndex);
		setEqParams(eqParams);
	}
	
	/**
	 * Serial EQ parameters, stored per current effect index */
	public void setSerialEqParam1(int eqParam1) {
		// The key ends with the effect index, so each effect keeps its own value: param 1 under
		// effect 3 is "serialEqParam13".
		editor.putInt("serialEqParam1" + getCurrentEffectIndex(), eqParam1);
		editor.commit();
	}
	
	public int getSerialEqParam1() {	
		// The default comes from the row of SerialEQ.SERIAL_EQ_DEFAULT_VALUE for the current
		// effect index, so an unset value differs by effect.
		return sharedPreference.getInt("serialEqParam1" + getCurrentEffectIndex(), 
				SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][0]);
	}
	
	public void setSerialEqParam2(int eqParam2) {
		editor.putInt("serialEqParam2" + getCurrentEffectIndex(), eqParam2);
		editor.commit();
	}
	
	public int getSerialEqParam2() {

		return sharedPreference.getInt("serialEqParam2" + getCurrentEffectIndex(), 
				SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][1]);
	}

	public void setSerialEqParam3(int eqParam3) {
		editor.putInt("serialEqParam3" + getCurrentEffectIndex(), eqParam3);
		editor.commit();
	}
	
	public int getSerialEqParam3() {
		return sharedPreference.getInt("serialEqParam3" + getCurrentEffectIndex(), 
				SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][2]);
	}

	public void setSerialEqParam4(int eqParam4) {
		editor.putInt("serialEqParam4" + getCurrentEffectIndex(), eqParam4);
		editor.commit();
	}
	
	public int getSerialEqParam4() {
		return sharedPreference.getInt("serialEqParam4" + getCurrentEffectIndex(), 
				SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][3]);
	}

	public void setSerialEqParam5(int eqParam5) {
		editor.putInt("serialEqParam5" + getCurrentEffectIndex(), eqParam5);
		editor.commit();
	}
	
	public int getSerialEqParam5() {
		return sharedPreference.getInt("serialEqParam5" + getCurrentEffectIndex(), 
				SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][4]);
	}
	
	/**
	 * Requires at least five entries; all five go under the effect index current at the time of
	 * each call.
	 */
	public void setSerialEqParams(int[] serialEqParams) {
		setSerialEqParam1(serialEqParams[0]);
		setSerialEqParam2(serialEqParams[1]);
		setSerialEqParam3(serialEqParams[2]);
		setSerialEqParam4(serialEqParams[3]);
		setSerialEqParam5(serialEqParams[4]);
	}
	
	/**
	 * Fills the caller's array in place; its length must not exceed the width of the default table
	 * row, since each position also reads a default from that row.
	 */
	public void getSerialEqParams(int[] ar) {
		for(int i = 0; i < ar.length; i++) {
			ar[i] = sharedPreference.getInt("serialEqParam" + (i + 1) + getCurrentEffectIndex(), 
					SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][i]);
		}
	}
	
	public int[] getSerialEqValueParams() {
		int[] eqParams = new int[SerialEQ.PARAM_LEN];
		for(int i = 0; i < eqParams.length; i++) {
			// Key order is parameter number then effect index: i = 1 with effect 2 reads
			// "serialEqParam22".
			eqParams[i] = sharedPreference.getInt("serialEqParam" + (i + 1) + getCurrentEffectIndex(), 
					SerialEQ.SERIAL_EQ_DEFAULT_VALUE[getCurrentEffectIndex()][i]);
		}
		return eqParams;
	}
	
	public void setBalanceStep(int balanceStep) {
		editor.putInt("balanceStep", balanceStep);
		editor.commit();
	}
	
	public int getBalanceStep() {
		// Defaults to 30 until setBalanceStep stores a value.
		return sharedPreference.getInt("balanceStep", 30);
	}
	
	public void setSubVolumeStep(int subVolumeStep) {
		editor.putInt("subVolumeStep", subVolumeStep);
		editor.commit();
	}
	
	public int getSubVolumeStep() {
		return sharedPreference.getInt("subVolumeStep", 54);
	}
	
	public void setLyricsMode(boolean isLyricsOn) {
		editor.putBoolean("lyrics_mode", isLyricsOn);
		editor.commit();
	}
	
	/*
	 *The Lyrics mode is only accessible in pro version.
	 */
	public boolean getLyricsMode() {
		// IS_PRO is a build-time flag, so in other builds the stored value is never read and false
		// is returned.
		if (BuildConfig.IS_PRO) {
			return sharedPreference.getBoolean("lyrics_mode",false);
		} else {
			return false;
		}
	}
	
	/**
	 * Can set alpha and color to define the widget's appearance*/
	public void setWidgetBackground(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getWidgetBackground(String key) {
		// Only the "widgetBGalpha" key has a nonzero default (180); every other key reads 0 when
		// unset.
		if (key.equals("widgetBGalpha")) {
			return sharedPreference.getInt(key, 180);
		} else {
			return sharedPreference.getInt(key, 0);
		}
	}
	
	public void setLastPosition(float currentPosition) {
		// The cast drops the fraction toward zero: 1234.9 is stored as 1234.
		editor.putInt("currentPosition", (int) currentPosition);
		editor.commit();
	}
	
	public int getLastPosition() {
		return sharedPreference.getInt("currentPosition", 0);
	}
	
	public void setLastSongPath(String mSongPath) {
		editor.putString("lastSongPath", mSongPath);
		editor.commit();
	}
	
	public String getLastSongPath() {
		// Returns null until setLastSongPath has stored a path.
		return sharedPreference.getString("lastSongPath", null);
	}
	
}
