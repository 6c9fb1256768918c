/*
 * Host stand-in for the device's media library (the system "media" provider, which Robolectric
 * lacks): audio media, albums, artists and their albums, playlists and their members, and album
 * art, in SQLite. It is filled by scanning a folder of audio files, with the tags read by
 * jaudiotagger, and a file inserted by its path is scanned the same way.
 */
package com.maven.host;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

public class MediaLibraryProvider extends ContentProvider {
	private static final int MEDIA = 1, MEDIA_ID = 2, MEDIA_ART = 3, ALBUMS = 4, ALBUM_ID = 5, ALBUM_ART = 6, ARTISTS = 7,
			ARTIST_ID = 8, ARTIST_ALBUMS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11, MEMBERS = 12, MEMBER_ID = 13;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "*/audio/media", MEDIA);
		MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
		MATCHER.addURI("media", "*/audio/media/#/albumart", MEDIA_ART);
		MATCHER.addURI("media", "*/audio/albums", ALBUMS);
		MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
		MATCHER.addURI("media", "*/audio/albumart/#", ALBUM_ART);
		MATCHER.addURI("media", "*/audio/artists", ARTISTS);
		MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
		MATCHER.addURI("media", "*/audio/artists/#/albums", ARTIST_ALBUMS);
		MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
		MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
		MATCHER.addURI("media", "*/audio/playlists/#/members/#", MEMBER_ID);
	}

	private SQLiteDatabase db;

	/** Registers the provider under the "media" authority and scans the folder's audio files. */
	public static MediaLibraryProvider install(File folder) {
		MediaLibraryProvider provider = Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
		provider.scanFolder(folder);
		return provider;
	}

	/** Scans the folder and the folders in it, in name order. */
	private void scanFolder(File folder) {
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory())
				scanFolder(f);
			else
				scan(f);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, _size INTEGER,"
				+ " title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
				+ " album_key TEXT, duration INTEGER, track INTEGER, year INTEGER, mime_type TEXT, date_added INTEGER,"
				+ " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, art BLOB)");
		db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, album TEXT UNIQUE)");
		db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE)");
		// The albums view always gives a null album_art in this stub, while Android's media
		// provider before Android 10 fills that column with the path of a cached art file; here
		// the picture is reachable only through openFile on an albumart URI.
		db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id, album_key,"
				+ " NULL AS album_art, count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear FROM audio GROUP BY album_id");
		db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, count(DISTINCT album_id) AS number_of_albums,"
				+ " count(*) AS number_of_tracks FROM audio GROUP BY artist_id");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
		db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		db.execSQL("CREATE VIEW playlist_members AS SELECT members._id AS _id, playlist_id, audio_id, play_order, audio._id AS audio_row,"
				+ " _data, _display_name, title, title_key, artist, artist_id, artist_key, album, album_id, album_key, duration, track, year,"
				+ " mime_type, is_music FROM members JOIN audio ON audio._id = members.audio_id");
		return true;
	}

	/** Adds one audio file with its tags (the ones jaudiotagger can read); returns its id. */
	public long scan(File file) {
		String title = file.getName(), artist = "<unknown>", album = "<unknown>", year = null, track = null;
		long duration = 0;
		byte[] art = null;
		try {
			AudioFile af = AudioFileIO.read(file);
			duration = af.getAudioHeader().getTrackLength() * 1000L;
			Tag tag = af.getTag();
			if (tag != null) {
				title = orDefault(tag.getFirst(FieldKey.TITLE), title);
				artist = orDefault(tag.getFirst(FieldKey.ARTIST), artist);
				album = orDefault(tag.getFirst(FieldKey.ALBUM), album);
				year = tag.getFirst(FieldKey.YEAR);
				track = tag.getFirst(FieldKey.TRACK);
				Artwork artwork = tag.getFirstArtwork();
				if (artwork != null)
					art = artwork.getBinaryData();
			}
		} catch (Exception e) {
			// a file whose tags can't be read is still listed, under its name
		}
		if (title.equals(file.getName()) && title.lastIndexOf('.') > 0)
			title = title.substring(0, title.lastIndexOf('.'));
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", file.getName());
		v.put("_size", file.length());
		v.put("title", title);
		v.put("title_key", MediaStore.Audio.keyFor(title));
		v.put("artist", artist);
		v.put("artist_id", idFor("artist_ids", "artist", artist));
		v.put("artist_key", MediaStore.Audio.keyFor(artist));
		v.put("album", album);
		v.put("album_id", idFor("album_ids", "album", album));
		v.put("album_key", MediaStore.Audio.keyFor(album));
		v.put("duration", duration);
		v.put("year", parseInt(year));
		v.put("track", parseInt(track));
		v.put("mime_type", mimeType(file.getName()));
		v.put("date_added", file.lastModified() / 1000);
		v.put("art", art);
		return db.insertWithOnConflict("audio", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The value without the NUL padding and blanks that WAV INFO strings carry, as the device's scanner trims them. */
	private static String orDefault(String value, String def) {
		value = value == null ? "" : value.trim();
		return value.length() == 0 ? def : value;
	}

	private static Integer parseInt(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String mimeType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("mp3"))
			return "audio/mpeg";
		if (ext.equals("ogg"))
			return "audio/ogg";
		return "audio/" + ext;
	}

	private long idFor(String table, String column, String value) {
		Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { value }, null, null, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put(column, value);
		return db.insert(table, null, v);
	}

	/** What a URI names: its table or view, and the row or owner it picks out (as a bound value). */
	private static class Target {
		String table, column, value;

		Target(String table, String column, String value) {
			this.table = table;
			this.column = column;
			this.value = value;
		}

		String where(String selection) {
			if (column == null)
				return selection;
			return selection == null || selection.length() == 0 ? column + "=?" : column + "=? AND (" + selection + ")";
		}

		String[] args(String[] selectionArgs) {
			if (column == null)
				return selectionArgs;
			String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = value;
			if (selectionArgs != null)
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			return args;
		}
	}

	private static Target target(Uri uri) {
		String id = uri.getLastPathSegment();
		switch (MATCHER.match(uri)) {
		case MEDIA:
			return new Target("audio", null, null);
		case MEDIA_ID:
			return new Target("audio", "_id", id);
		case ALBUMS:
			return new Target("albums", null, null);
		case ALBUM_ID:
			return new Target("albums", "_id", id);
		case ARTISTS:
			return new Target("artists", null, null);
		case ARTIST_ID:
			return new Target("artists", "_id", id);
		case ARTIST_ALBUMS:
			return new Target("albums", "artist_id", uri.getPathSegments().get(3));
		case PLAYLISTS:
			return new Target("playlists", null, null);
		case PLAYLIST_ID:
			return new Target("playlists", "_id", id);
		case MEMBERS:
			return new Target("playlist_members", "playlist_id", uri.getPathSegments().get(3));
		case MEMBER_ID:
			return new Target("members", "_id", id);
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		if (t == null)
			return null;
		if (sortOrder == null && MATCHER.match(uri) == MEMBERS)
			sortOrder = "play_order";
		Cursor c = db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (MATCHER.match(uri)) {
		case MEDIA:
			id = scan(new File(values.getAsString("_data")));
			break;
		case PLAYLISTS:
			values.put("date_added", System.currentTimeMillis() / 1000);
			id = db.insert("playlists", null, values);
			break;
		case MEMBERS:
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
			id = db.insert("members", null, values);
			break;
		default:
			return null;
		}
		if (id < 0)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/** Members are deleted and updated in their own table, not in the view that lists them. */
	private static Target writable(Uri uri) {
		Target t = target(uri);
		if (t != null && t.table.equals("playlist_members"))
			t.table = "members";
		return t;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = writable(uri);
		if (t == null)
			return 0;
		int count = db.delete(t.table, t.where(selection), t.args(selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = writable(uri);
		if (t == null)
			return 0;
		int count = db.update(t.table, values, t.where(selection), t.args(selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Album art is the picture in the album's first tagged file (or in the song's own file). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String column;
		switch (MATCHER.match(uri)) {
		case ALBUM_ART:
			column = "album_id";
			break;
		case MEDIA_ART:
			column = "_id";
			break;
		default:
			throw new FileNotFoundException(uri.toString());
		}
		Cursor c = db.query("audio", new String[] { "art" }, column + "=? AND art IS NOT NULL", new String[] { uri.getPathSegments().get(3) },
				null, null, "_id", "1");
		byte[] art = null;
		try {
			if (c.moveToFirst())
				art = c.getBlob(0);
		} finally {
			c.close();
		}
		if (art == null)
			throw new FileNotFoundException(uri.toString());
		try {
			File file = File.createTempFile("albumart", ".img", getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(art);
			out.close();
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete();
			return pfd;
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets a null MIME type in this stub, unlike Android's media provider, which
		// answers with the directory or item type of audio, album, artist and playlist URIs.
		return null;
	}
}
