/*
 * Describes one media file, either a gallery item found through MediaStore or a copy hidden by the
 * app, with its id, path, names, display size, formatted duration and a thumbnail string. The
 * static helpers build SecretFile objects from MediaStore queries. Byte counts are scaled by
 * getCalculatedSize into a count and a unit, kept in size and memoryType, and millisecond
 * durations become hh:mm:ss text through getCalculatedDuration. The hidden copy sits in a folder
 * chosen by mediaType under Global.SDCARD_PATH and is named by newName; getHiddenFilePath,
 * getHiddenFileLength and getTotalFileSize use this to find it.
 */
package com.drasara.mybox.sb_objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.drasara.mybox.utils.Logcat;
import com.drasara.mybox.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class SecretFile {

	private final static String TAG = "SecretFile";

	private int id;
	private String url;
	private String name;
	/**
	 * Names the hidden copy; it starts empty and is set only by the ten-argument constructor or
	 * setNewFilename.
	 */
	private String newName = "";
	/**
	 * Holds a truncated count in the unit kept in memoryType, not bytes: a 2,500,000-byte file
	 * gives size 2 with memoryType "Mb".
	 */
	private int size;
	private boolean checked = false;
	private String duration = "";
	private String memoryType = "";
	private int mediaType;
	private String thumbnail;
	private long lastModified;

	public SecretFile() {

	}

	/**
	 * Leaves thumbnail null and newName empty.
	 */
	public SecretFile(int id, String path, String fileName, int size,
			String durationStr, String type, int fileType, long lastModifiedDate) {
		setId(id);
		setUrl(path);
		setFilename(fileName);
		setSize(size);
		setDuration(durationStr);
		setMemoryType(type);
		setMediaType(fileType);
		setLastModified(lastModifiedDate);
	}

	public SecretFile(int id, String path, String fileName, int size,
			String durationStr, String type, int fileType, String bitmapStr,
			long lastModifiedDate) {
		setId(id);
		setUrl(path);
		setFilename(fileName);
		setSize(size);
		setDuration(durationStr);
		setMemoryType(type);
		setMediaType(fileType);
		setThumbnail(bitmapStr);
		setLastModified(lastModifiedDate);
	}

	public SecretFile(int id, String path, String fileName, String newFileName,
			int size, String durationStr, String type, int fileType,
			String bitmapStr, long lastModifiedDate) {
		setId(id);
		setUrl(path);
		setFilename(fileName);
		setNewFilename(newFileName);
		setSize(size);
		setDuration(durationStr);
		setMemoryType(type);
		setMediaType(fileType);
		setThumbnail(bitmapStr);
		setLastModified(lastModifiedDate);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFilename(String name) {

		this.name = name;
	}

	public void setNewFilename(String name) {

		this.newName = name;
	}

	public String getFullUrl() {

		return url;
	}

	/**
	 * Returns the text after the last dot: "song.mp3" gives "mp3". With no dot, lastIndexOf gives
	 * -1, so the whole name is returned; a null name throws NullPointerException.
	 */
	public String getExtension() {

		int index = name.lastIndexOf('.');
		return name.substring(index + 1, name.length());
	}

	/**
	 * Returns only the directory part, keeping the trailing slash: "/music/a.mp3" gives "/music/",
	 * and a url with no slash gives the empty string. getFullUrl returns the whole path.
	 */
	public String getUrl() {

		int indexUrl = url.lastIndexOf('/') + 1;
		return url.substring(0, indexUrl);
	}

	public String getFilename() {

		return name;
	}

	public String getNewFilename() {

		return newName;
	}

	public void setUrl(String url) {

		this.url = url;
	}

	public boolean isChecked() {

		return checked;
	}

	public void setChecked(boolean checked) {

		this.checked = checked;
	}

	public int getSize() {

		return size;
	}

	public void setSize(int size) {

		this.size = size;
	}

	public String getDuration() {

		return duration;
	}

	public void setDuration(String duration) {

		this.duration = duration;
	}

	public String getMemoryType() {
		return memoryType;
	}

	public void setMemoryType(String memoryType) {
		this.memoryType = memoryType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Returns the byte length on disk of the hidden copy, or 0 when mediaType is outside 1 to 4 or
	 * the file does not exist; it builds the same path as getHiddenFilePath.
	 */
	public long getHiddenFileLength() {

		String path = "";
		// media types: 1 image, 2 video, 3 audio, 4 document
		switch (getMediaType())

		{
		case 1:
			path = Global.SDCARD_PATH + "/SecretBox/Images/" + getNewFilename();
			break;
		case 2:
			path = Global.SDCARD_PATH + "/SecretBox/Videos/" + getNewFilename();
			break;
		case 3:
			path = Global.SDCARD_PATH + "/SecretBox/Audios/" + getNewFilename();
			break;
		case 4:
			path = Global.SDCARD_PATH + "/SecretBox/Documents/"
					+ getNewFilename();
			break;
		default:
			break;
		}
		if (path.length() > 0) {
			File file = new File(path);
			if (file.exists())
				return file.length();
			else
				return 0;
		} else
			return 0;
	}

	/**
	 * Gives the empty string for a mediaType outside 1 to 4.
	 */
	public String getHiddenFilePath() {
		String path = "";
		switch (getMediaType())

		{
		case 1:
			path = Global.SDCARD_PATH + "/SecretBox/Images/" + getNewFilename();
			break;
		case 2:
			path = Global.SDCARD_PATH + "/SecretBox/Videos/" + getNewFilename();
			break;
		case 3:
			path = Global.SDCARD_PATH + "/SecretBox/Audios/" + getNewFilename();
			break;
		case 4:
			path = Global.SDCARD_PATH + "/SecretBox/Documents/"
					+ getNewFilename();
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * Sums the byte lengths of the hidden copies that exist; a null or empty list gives 0. Entries
	 * with an unknown media type yield an empty path that does not exist and are skipped, and any
	 * exception discards the partial sum and returns 0.
	 */
	public static long getTotalFileSize(ArrayList<SecretFile> files) {
		long totalSize = 0;
		try {
			if (files != null) {
				if (files.size() > 0) {
					for (SecretFile file : files) {
						File f = new File(file.getHiddenFilePath());
						if (f.exists()) {
							totalSize += f.length();
						}
					}
				}
			}
		} catch (Exception e) {
			return 0;
		}
		return totalSize;
	}

	/**
	 * Turns a millisecond string into hh:mm:ss, so "3723000" gives "01:02:03". Hours wrap modulo
	 * 24, so 25 hours shows as "01:00:00". An empty string is returned unchanged, and null or
	 * non-numeric input gives the empty string through the catch.
	 */
	public static String getCalculatedDuration(String duration) {
		String retStr = "";
		long sec, min, hr;
		try {
			if (duration.length() > 0) {
				long millis = Long.parseLong(duration);

				sec = (millis / 1000) % 60;
				min = (millis / (1000 * 60)) % 60;
				hr = (millis / (1000 * 60 * 60)) % 24;
				retStr = String.format("%02d:%02d:%02d", hr, min, sec);
			} else {
				retStr = duration;
			}
		} catch (Exception e) {
			retStr = "";
		}
		return retStr;

	}

	/**
	 * Scales a byte count using strict greater-than with truncating division: "2097152" gives
	 * {"2","Mb"}, exactly "1048576" gives {"1024","Kb"}, and "500" gives {"500","B"}. A null or
	 * non-numeric string throws NumberFormatException to the caller.
	 */
	public static String[] getCalculatedSize(String s) {

		long memorySize = Long.parseLong(s);
		if (memorySize > (1024 * 1024)) {
			return new String[] { String.valueOf(memorySize / (1024 * 1024)),
					"Mb" };
		} else if (memorySize > (1024)) {
			return new String[] { String.valueOf(memorySize / 1024), "Kb" };
		} else {
			return new String[] { String.valueOf(memorySize), "B" };
		}
	}

	/**
	 * Lists the audio files in external MediaStore, newest first by date added, each with
	 * mediaType 3 and an empty thumbnail. Any exception, such as a null size or a null cursor,
	 * silently ends the loop and returns the files built so far; the cursor is closed in finally.
	 */
	public static ArrayList<SecretFile> getGalleryAudios(Activity activity) {

		ArrayList<SecretFile> audios = new ArrayList<SecretFile>();
		Cursor cursor = null;
		try {
			final String[] projection = new String[] { MediaStore.MediaColumns._ID,
					MediaStore.MediaColumns.DATA,
					MediaStore.MediaColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.SIZE,
					MediaStore.Audio.AudioColumns.DURATION,
					MediaStore.Images.ImageColumns.DATE_ADDED };

			cursor = activity.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					null, null,
					MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				int idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
				int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				int filenameCol = cursor
						.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
				int sizeCol = cursor
						.getColumnIndex(MediaStore.MediaColumns.SIZE);
				int durationCol = cursor
						.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
				int lastModifiedCol = cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

				// The size column holds bytes as text, so it is scaled first; the constructor
				// stores sizeNew[0] parsed as an int in size and the unit in memoryType.
				String[] sizeNew = getCalculatedSize(cursor.getString(sizeCol));
				String durationNew = getCalculatedDuration(cursor
						.getString(durationCol));

				SecretFile audioFile = new SecretFile(cursor.getInt(idCol),
						cursor.getString(dataCol),
						cursor.getString(filenameCol),
						Integer.parseInt(sizeNew[0]), durationNew, sizeNew[1],
						3, "", cursor.getLong(lastModifiedCol));
				audios.add(audioFile);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return audios;
	}

	/**
	 * Looks up one video by its exact file path in external MediaStore and returns it with
	 * mediaType 2. It returns null when any step fails: with no matching row, moveToFirst fails
	 * and the first column read throws, which the outer catch logs.
	 */
	public static SecretFile getGalleryVideoFromPath(Context ctx, String path) {
		Cursor cursor = null;
		try {
			String[] projection = new String[] {
					MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DISPLAY_NAME,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Video.VideoColumns.DURATION,
					MediaStore.Images.ImageColumns.DATE_ADDED };

			String where = MediaStore.Images.ImageColumns.DATA + "=?";

			cursor = ctx.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					where, new String[] { path }, null);
			cursor.moveToFirst();

			int idCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int dataCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int filenameCol = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
			int sizeCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
			int durationCol = cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
			int lastModifiedCol = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);

			String[] sizeNew = getCalculatedSize(cursor.getString(sizeCol));
			String durationNew = getCalculatedDuration(cursor
					.getString(durationCol));
			// The thumbnail is first requested from MediaStore at MICRO_KIND and turned into a
			// string by Utility.BitMapToString; if both attempts below fail, it stays empty and
			// the video is still returned.
			String videoThumbNail = "";
			try {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inDither = false;
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmapThumb = MediaStore.Video.Thumbnails.getThumbnail(
						ctx.getContentResolver(), cursor.getInt(idCol),
						MediaStore.Images.Thumbnails.MICRO_KIND, bitmapOptions);

				videoThumbNail = Utility.BitMapToString(bitmapThumb);

			} catch (Exception e) {
				Logcat.e(TAG, "Thumbnail Exception: " + e.toString());

				// fall back to decoding a thumbnail from the video file itself
				try {
					Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(
							cursor.getString(dataCol),
							MediaStore.Images.Thumbnails.MICRO_KIND);
					videoThumbNail = Utility.BitMapToString(thumbBitmap);
				} catch (Exception e1) {
					Logcat.e(TAG,
							"createVideoThumbnail Exception: " + e1.toString());
				}

			}

			SecretFile videoFile = new SecretFile(cursor.getInt(idCol),
					cursor.getString(dataCol), cursor.getString(filenameCol),
					Integer.parseInt(sizeNew[0]), durationNew, sizeNew[1],
					2, videoThumbNail, cursor.getLong(lastModifiedCol));

			return videoFile;
		} catch (Exception e) {
			Logcat.e(TAG, "error =" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Sorts the given list in place and returns the same list, ordered by case-sensitive
	 * String.compareTo on file names, so "Zoo.mp3" comes before "apple.mp3"; a null name throws
	 * NullPointerException.
	 */
	public static ArrayList<SecretFile> getSortedList(
			ArrayList<SecretFile> plainFiles) {
		Collections.sort(plainFiles, new Comparator<SecretFile>() {
			@Override
			public int compare(SecretFile file1, SecretFile file2) {
				String p1 = file1.getFilename();
				String p2 = file2.getFilename();
				return p1.compareTo(p2);
			}
		});

		return plainFiles;
	}

}
