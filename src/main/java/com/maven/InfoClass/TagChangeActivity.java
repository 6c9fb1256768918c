/*
 * Lets the user view and rewrite the title, artist, album, year, track, genre and lyrics tags of
 * the audio file named by the "path" intent extra, using jaudiotagger. onCreate reads the file and
 * its tag into the tagX strings, and setTextEdit fills the edit fields. Each checkbox toggle and
 * each spinner change calls setChangeTag, which redraws the fields and reinterprets the checked
 * ones in the chosen charset. Save edits the existing tag in place, or builds a new one from the
 * file extension when there is none. It then writes the file, asks the media scanner to rescan it
 * and finishes. ID3v1 tags alone are converted back to raw bytes on save, through shownCharset,
 * which depends on checkArray, tagEncoding and changeTagShown.
 */
package com.maven.InfoClass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.maven.blueplayer.R;
import com.maven.list.MusicUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.wav.WavTag;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTag;

public class TagChangeActivity extends Activity {
	TextView song_path;
	EditText title_edit,artist_edit,album_edit,year_edit,track_edit,genre_edit,lyric_edit;
	CheckBox title_check,artist_check,album_check,year_check,track_check,genre_check,lyric_check;
	RelativeLayout layout_lyric;
	Spinner mSpinner;
	ArrayAdapter<CharSequence> adspin;
	/**
	 * audioFile is read once in onCreate and written by the save button. tag is the tag it was
	 * read with, or null when the file has none. mTag is only built at save time, in that null
	 * case.
	 */
	AudioFile audioFile;
	Tag tag,mTag;
	private String songPath;
	/**
	 * Values as returned by getFirst; all stay null when the file has no tag, and tagLyric stays
	 * null for WAV tags. setChangeTag turns null into an empty string.
	 */
	private String tagTitle,tagArtist,tagAlbum,tagYear,
			tagTrack,tagGenre,tagLyric;
	/**
	 * tagEncoding is the spinner's charset used to decode checked fields, and tagDecoding turns a
	 * stored string back into bytes. ISO-8859-1 maps each char from 0 to 255 to exactly one byte,
	 * so that step returns the bytes behind the string.
	 */
	private String tagEncoding="ISO-8859-1";
	private String tagDecoding="ISO-8859-1";
	private String songFormat;
	/**
	 * Indexed by spinner position; entry 0 equals tagEncoding's starting value.
	 */
	private String[] charset1 = {"ISO-8859-1","Big5","GB2312","GBK",
			"ISO-8859-2","windows-1250","ISO8859-8","windows-1255","Shift_JIS",
			"ISO-2022-JP","EUC-JP","EUC-KR","windows-874","windows-1252"};
	private String[] charset2 = {"ISO-8859-1","cp864", "ISO_8859-6", 	"windows-1256",
			"windows-1257","GB18030","GBK","HZ-GB-2312","ISO-2022-CN","ISO-2022-CN-EXT",
			"x-ibm-1383_p110-199","x-ISO-2022-CN-CNS","Big5","Big5-HKSCS","ISO-8859-5",
			"windows-1251","x-mac-cyrillic","windows-1250","ISO-8859-7","windows-1255",
			"ISO-8859-8","windows-1255","x-iscii-be","x-iscii-gu","x-iscii-ka","x-iscii-ma",
			"x-iscii-or","x-iscii-pa","x-iscii-ta","x-iscii-te","x-ISCII91","EUC-JP",
			"ISO-2022-JP","Shift_JIS","x-docomo-shift_jis-2007","x-softback-shift_jis-2007",
			"EUC-KR", "ISO-2022-KR","ISO-8859-10", "ISO-8859-1", "ISO-8859-13", "ISO-8859-14", 
			"ISO-8859-15", "ISO-8859-16", "ISO-8859-2", "ISO-8859-3", "ISO-8859-4", "ISO-8859-9",
			"KOI8-R", "x-iso-8859-11", "TIS-620","windoews-1254", "KOI8-U","windows-1258", "BOCU-1",
			"CESU-8", "macintosh", "SCSU", "US-ASCII", "UTF-16", "UTF-16BE", "UTF-16LE", "UTF-32", 
			"UTF-32BE", "UTF-32LE", "UTF-7", "UTF-8", "x-gsm-03.38-2000", "x-IMAP-mailbox-name", 
			"x-UnicodeBig", "x-UTF-16LE-BOM", "x-UTF16_OppositeEndian", "x-UTF16_PlatformEndian", 
			"x-UTF32_OppositeEndian", "x-UTF32_PlatformEndian"};
	/**
	 * Fixed pair for ID3v1 tags before any toggle: setTextEdit takes each stored string's
	 * ISO-8859-1 bytes and decodes them as EUC-KR, and save encodes the text back with EUC-KR.
	 */
	String decoding="ISO-8859-1";
	String encoding="EUC-KR";
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so the current use_immersive value applies each time the screen
		// comes back.
		SharedPreferences pref = PreferenceManager
        		.getDefaultSharedPreferences(this);
        boolean isImmersiveSelected = pref.getBoolean("use_immersive", false);
        // JELLY_BEAN_MR2 is API 18, so the decor view mode is only set on API 19 and up; older
        // devices keep their default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View mDecorView = this.getWindow().getDecorView();
			if (isImmersiveSelected)
				MusicUtils.setUIImmersiveMode(mDecorView);
			else
				MusicUtils.setUIDefaultMode(mDecorView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before setContentView, because Android refuses window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tag_change);
		// Width fills the screen and height wraps the content.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		mSpinner = (Spinner) findViewById(R.id.spn);
		mSpinner.setPrompt(getString(R.string.string_tag_char));
		// The labels come from the resource array, and the actual charset names come from
		// charset1.
		adspin = ArrayAdapter.createFromResource(this, R.array.char_set1, android.R.layout.simple_spinner_item);
		adspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adspin);
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				// The spinner shows R.array.char_set1, but the charset name comes from charset1 by
				// the same position. Both lists must stay in the same order and length. The
				// selection the spinner reports by itself at first layout changes nothing, so the
				// fields keep what setTextEdit showed.
				if (charset1[position].equals(tagEncoding))
					return;
				tagEncoding = charset1[position];
				setChangeTag();
			
			}
			public void onNothingSelected(AdapterView<?> adapter) { }
		});

		// All seven checkboxes share occl, which maps each view id to a slot in checkArray.
		title_check = (CheckBox)findViewById(R.id.title_check);
		artist_check = (CheckBox)findViewById(R.id.artist_check);
		album_check = (CheckBox)findViewById(R.id.album_check);
		year_check = (CheckBox)findViewById(R.id.year_check);
		track_check = (CheckBox)findViewById(R.id.track_check);
		genre_check = (CheckBox)findViewById(R.id.genre_check);
		lyric_check = (CheckBox)findViewById(R.id.lyric_check);
		title_check.setOnCheckedChangeListener(occl);
		artist_check.setOnCheckedChangeListener(occl);
		album_check.setOnCheckedChangeListener(occl);
		year_check.setOnCheckedChangeListener(occl);
		track_check.setOnCheckedChangeListener(occl);
		genre_check.setOnCheckedChangeListener(occl);
		lyric_check.setOnCheckedChangeListener(occl);
		
		// Cancel closes without writing and sets no result.
		Button btn_cancel = (Button)findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_save = (Button)findViewById(R.id.save);
		btn_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// A WAV keeps the chunks it has, and the one that is read gets the values: 2.2.5's
					// default adds an empty ID3 chunk beside INFO, and a read prefers that chunk.
					TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_EXISTING_AND_ACTIVE);
					boolean isWav = false;
					// With no existing tag, a new one is built for the file's format; any other
					// format gets jaudiotagger's default tag for the file.
					if(tag == null){
						// songFormat is the lowercased extension, so "a.MP3" takes the ID3v2.4
						// branch. A path with no '.' makes the whole path the format, which falls
						// to the default tag.
						if(songFormat.equals("mp3")){
							mTag = new ID3v24Tag();
						}else if(songFormat.equals("mp4")){
							mTag = new Mp4Tag();
						}else if(songFormat.equals("wav")){
							isWav = true;
							mTag = new WavTag(TagOptionSingleton.getInstance().getWavOptions());
						}else if(songFormat.equals("ogg")){
							mTag = VorbisCommentTag.createNewTag();
						}else if(songFormat.equals("flac")){
							mTag = new FlacTag();
						}else{
							mTag = audioFile.createDefaultTag();
						}
						// A new tag receives the text exactly as shown, with no charset
						// conversion.
						String temp = title_edit.getText().toString();
						mTag.setField(FieldKey.TITLE, temp);
						temp = artist_edit.getText().toString();
						mTag.setField(FieldKey.ARTIST, temp);
						temp = album_edit.getText().toString();
						mTag.setField(FieldKey.ALBUM, temp);
						temp = year_edit.getText().toString();
						// An empty year is left out: jaudiotagger refuses it for ID3v2 and WAV tags.
						if (temp.length() > 0)
							mTag.setField(FieldKey.YEAR, temp);
						temp = track_edit.getText().toString();
						// An empty track is stored as "0", so the track field always gets a value.
						if(temp.equals("")){
							temp="0";
							mTag.setField(FieldKey.TRACK, temp);
						}else{
							mTag.setField(FieldKey.TRACK, temp);
						}
						temp = genre_edit.getText().toString();
						mTag.setField(FieldKey.GENRE, temp);
						// WAV tags get no lyrics, matching onCreate, which reads none from them.
						if(!isWav){
							temp = lyric_edit.getText().toString();
							mTag.setField(FieldKey.LYRICS, temp);
						}
						// Each cast matches the class built above for the same extension, so every
						// branch hands that same object to setTag.
						if(songFormat.equals("mp3")){
							audioFile.setTag((ID3v24Tag)mTag);
						}else if(songFormat.equals("mp4")){
							audioFile.setTag((Mp4Tag)mTag);
						}else if(songFormat.equals("wav")){
							audioFile.setTag((WavTag)mTag);
						}else if(songFormat.equals("ogg")){
							audioFile.setTag((VorbisCommentTag)mTag);
						}else if(songFormat.equals("flac")){
							audioFile.setTag((FlacTag)mTag);
						}else{
							audioFile.setTag(mTag);
						}
						AudioFileIO.write(audioFile);
						
					}else{
						// Lyrics are not written for ID3v1; every other field is re-encoded with
						// shownCharset for its index.
						if(tag instanceof ID3v1Tag){
							String temp = title_edit.getText().toString();
							// Each field's text is encoded with the charset it is shown in, and each
							// resulting byte becomes one ISO-8859-1 character. The tag then holds the
							// raw bytes of that charset.
							temp = new String(temp.getBytes(shownCharset(0)),decoding);
							tag.setField(FieldKey.TITLE, temp);
							temp = artist_edit.getText().toString();
							// Example: if an artist's text encodes to 6 bytes in its shown
							// charset, it becomes a 6-character ISO-8859-1 string, one char per
							// byte.
							temp = new String(temp.getBytes(shownCharset(1)),decoding);
							tag.setField(FieldKey.ARTIST, temp);
							temp = album_edit.getText().toString();
							temp = new String(temp.getBytes(shownCharset(2)),decoding);
							tag.setField(FieldKey.ALBUM, temp);
							temp = year_edit.getText().toString();
							temp = new String(temp.getBytes(shownCharset(3)),decoding);
							tag.setField(FieldKey.YEAR, temp);
							temp = track_edit.getText().toString();
							temp = new String(temp.getBytes(shownCharset(4)),decoding);
							// The check runs after conversion; an empty field converts to an empty
							// string and is saved as "0".
							if(temp.equals("")){
								temp="0";
								tag.setField(FieldKey.TRACK, temp);
							}else{
								tag.setField(FieldKey.TRACK, temp);
							}
							temp = genre_edit.getText().toString();
							temp = new String(temp.getBytes(shownCharset(5)),decoding);
							tag.setField(FieldKey.GENRE, temp);
						}else{
							// Every other existing tag type gets the displayed text unchanged,
							// whatever the checkboxes or spinner show.
							String temp = title_edit.getText().toString();
							tag.setField(FieldKey.TITLE, temp);
							temp = artist_edit.getText().toString();
							tag.setField(FieldKey.ARTIST, temp);
							temp = album_edit.getText().toString();
							tag.setField(FieldKey.ALBUM, temp);
							temp = year_edit.getText().toString();
							// An empty year is left out: jaudiotagger refuses it for ID3v2 and WAV tags.
							if (temp.length() > 0)
								tag.setField(FieldKey.YEAR, temp);
							temp = track_edit.getText().toString();
							if(temp.equals("")){
								temp="0";
								tag.setField(FieldKey.TRACK, temp);
							}else{
								tag.setField(FieldKey.TRACK, temp);
							}
							temp = genre_edit.getText().toString();
							tag.setField(FieldKey.GENRE, temp);
							if(!(tag instanceof WavTag)){
								temp = lyric_edit.getText().toString();
								tag.setField(FieldKey.LYRICS, temp);
							}
						}
						// A tag that already existed is edited in place and written back through
						// the same AudioFile. A WAV's old tag is deleted first: 2.2.5 rewrites a chunk
						// at the file's end in place, and a shorter one would leave stale bytes.
						if(tag instanceof WavTag){
							AudioFileIO.delete(audioFile);
							audioFile.setTag(tag);
						}
						AudioFileIO.write(audioFile);
					}
				} catch (KeyNotFoundException e) {
					Toast.makeText(TagChangeActivity.this, "Can't Edit Tag(1)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (FieldDataInvalidException e) {
					Toast.makeText(TagChangeActivity.this, "Can't Edit Tag(2)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (CannotWriteException | CannotReadException e) {
					Toast.makeText(TagChangeActivity.this, "Can't Edit Tag(3)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					Toast.makeText(TagChangeActivity.this, "Can't Edit Tag(4)", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// Reached after success and after any caught failure alike, so the caller gets
				// RESULT_OK and a rescan request either way.
				setResult(RESULT_OK);

				// Uses audioFile's absolute path, because songPath was shortened for display.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://"
										+ audioFile.getFile()
												.getAbsolutePath())));
				finish();
			}
		});
		
		
		
		title_edit = (EditText)findViewById(R.id.title_edit);
		artist_edit = (EditText)findViewById(R.id.artist_edit);
		album_edit = (EditText)findViewById(R.id.album_edit);
		year_edit = (EditText)findViewById(R.id.year_edit);
		track_edit = (EditText)findViewById(R.id.track_edit);
		genre_edit = (EditText)findViewById(R.id.genre_edit);
		lyric_edit = (EditText)findViewById(R.id.lyric_edit);
		layout_lyric = (RelativeLayout)findViewById(R.id.layout_lyric);
		song_path = (TextView)findViewById(R.id.song_path);
		// The extra must be present and must be an absolute path with at least two segments, or
		// the substring calls below throw.
		songPath = getIntent().getStringExtra("path");
		songFormat = songPath.substring(songPath.lastIndexOf('.')+1, songPath.length());
		songFormat = songFormat.toLowerCase();
		// The File is built from the full path before songPath is trimmed for display.
		File f = new File(songPath);
		// Drops the first path segment, for example "/mnt/sdcard/Music/a.mp3" becomes
		// "/sdcard/Music/a.mp3".
		songPath=songPath.substring(1,songPath.length());
		songPath=songPath.substring(songPath.indexOf('/'), songPath.length());
		song_path.setText(songPath);
		
		try {

			// On a read failure, each catch shows a toast and calls finish. finish only schedules
			// the close, so setTextEdit below still runs.
			audioFile = AudioFileIO.read(f);
			tag = audioFile.getTag();
            // With no tag, every tagX value stays null, and save later builds a new tag.
            if(tag != null){
				String temp = tag.getFirst(FieldKey.TITLE);
				tagTitle = temp;
				temp = tag.getFirst(FieldKey.ARTIST);
				tagArtist = temp;
				temp = tag.getFirst(FieldKey.ALBUM);
				tagAlbum = temp;
				temp = tag.getFirst(FieldKey.YEAR);
				tagYear = temp;
				temp = tag.getFirst(FieldKey.TRACK);
				tagTrack = temp;
				temp = tag.getFirst(FieldKey.GENRE);
				tagGenre = temp;
				if(!(tag instanceof WavTag)){
					temp = tag.getFirst(FieldKey.LYRICS);
					tagLyric = temp;
				}
            }
            
		} catch (CannotReadException e) {
			Toast.makeText(this, "Can't Edit Tag", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "Can't Edit Tag", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		} catch (TagException e) {
			Toast.makeText(this, "Can't Edit Tag", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		} catch (ReadOnlyFileException e) {
			Toast.makeText(this, "Can't Edit Tag", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		} catch (InvalidAudioFrameException e) {
			Toast.makeText(this, "Can't Edit Tag", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		}
		
		// Fills the fields once. Later redraws come only from setChangeTag.
		setTextEdit();
	}
	
	/**
	 * Returns "" for null or empty input, else the same string; the equals test adds nothing
	 * beyond the length test.
	 */
	private String validateNull(String tag){
		if( tag == null || tag.length() == 0 || tag.equals("") ) return "";
		return tag;
	}
	
	/**
	 * Redraws all seven fields from the stored tagX values, not from the typed text, so a toggle
	 * or a charset change replaces edits in every field. A checked field is the stored string's
	 * ISO-8859-1 bytes decoded with the spinner charset. An unchecked field is shown as stored,
	 * and a failed decode leaves that field's text unchanged.
	 */
	private void setChangeTag(){		
		// Set before drawing, so afterwards shownCharset reports tagDecoding for unchecked fields.
		changeTagShown = true;
		// Keeps getBytes below from receiving null, which happens for fields never read.
		tagTitle = validateNull(tagTitle);
		tagArtist = validateNull(tagArtist);
		tagAlbum = validateNull(tagAlbum);
		tagYear = validateNull(tagYear);
		tagTrack = validateNull(tagTrack);
		tagGenre = validateNull(tagGenre);
		tagLyric = validateNull(tagLyric);
		
		if(checkArray[0]){
			try {
				title_edit.setText(new String(tagTitle.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			title_edit.setText(tagTitle);
		}
		if(checkArray[1]){
			try {
				artist_edit.setText(new String(tagArtist.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			artist_edit.setText(tagArtist);
		}
		if(checkArray[2]){
			try {
				album_edit.setText(new String(tagAlbum.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			album_edit.setText(tagAlbum);
		}
		if(checkArray[3]){
			try {
				year_edit.setText(new String(tagYear.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			year_edit.setText(tagYear);
		}
		if(checkArray[4]){
			try {
				track_edit.setText(new String(tagTrack.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			track_edit.setText(tagTrack);
		}
		if(checkArray[5]){
			try {
				genre_edit.setText(new String(tagGenre.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			genre_edit.setText(tagGenre);
		}
		if(checkArray[6]){
			try {
				lyric_edit.setText(new String(tagLyric.getBytes(tagDecoding),tagEncoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			lyric_edit.setText(tagLyric);
		}
		
	}
	
	/**
	 * Slots 0 to 6 are title, artist, album, year, track, genre and lyrics. All start false, so
	 * the fields keep setTextEdit's display until a checkbox is toggled.
	 */
	private boolean checkArray[] = new boolean[7];

	/** Set once setChangeTag has redrawn the fields, which shows unchecked ones raw. */
	private boolean changeTagShown = false;

	/**
	 * The charset a field is shown in, so that saving an ID3v1 tag gives back its bytes: the
	 * spinner's for a checked field, else the raw one once setChangeTag has run, else setTextEdit's.
	 */
	private String shownCharset(int field) {
		// Example for field 2 (album): before any toggle it gives EUC-KR, after a toggle of
		// another box it gives ISO-8859-1, and when checked it gives the spinner's charset.
		return checkArray[field] ? tagEncoding : changeTagShown ? tagDecoding : encoding;
	}
	
	/**
	 * Records the checkbox state by view id. An id outside the seven changes no slot but still
	 * triggers a redraw.
	 */
	private OnCheckedChangeListener occl = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int index= buttonView.getId();
			switch (index) {
			case R.id.title_check:
				checkArray[0] = isChecked;
				break;
			case R.id.artist_check:
				checkArray[1] = isChecked;
				break;
			case R.id.album_check:
				checkArray[2] = isChecked;
				break;
			case R.id.year_check:
				checkArray[3] = isChecked;
				break;
			case R.id.track_check:
				checkArray[4] = isChecked;
				break;
			case R.id.genre_check:
				checkArray[5] = isChecked;
				break;
			case R.id.lyric_check:
				checkArray[6] = isChecked;
				break;	
			}
			// Runs on every toggle, checked or unchecked, and rebuilds all fields.
			setChangeTag();
		}
	};

	/**
	 * For ID3v1, each stored string's ISO-8859-1 bytes are decoded as EUC-KR. If one field's
	 * decode throws, the fields after it in this block stay unset. Every other tag type, or a
	 * missing tag, is shown as read.
	 */
	private void setTextEdit(){
		if(tag instanceof ID3v1Tag){
			try {
				title_edit.setText(new String(tagTitle.getBytes(decoding),encoding));
				artist_edit.setText(new String(tagArtist.getBytes(decoding),encoding));
				album_edit.setText(new String(tagAlbum.getBytes(decoding),encoding));
				year_edit.setText(new String(tagYear.getBytes(decoding),encoding));
				track_edit.setText(new String(tagTrack.getBytes(decoding),encoding));
				genre_edit.setText(new String(tagGenre.getBytes(decoding),encoding));
				lyric_edit.setText(new String(tagLyric.getBytes(decoding),encoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}else{
			// With no tag these values are null and go straight to setText.
			title_edit.setText(tagTitle);
			artist_edit.setText(tagArtist);
			album_edit.setText(tagAlbum);
			year_edit.setText(tagYear);
			track_edit.setText(tagTrack);
			genre_edit.setText(tagGenre);
			lyric_edit.setText(tagLyric);
		}
	}
}
