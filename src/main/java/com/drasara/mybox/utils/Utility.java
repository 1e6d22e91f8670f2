/*
 * Static helpers for an app that hides media files in a folder tree under external storage. Files
 * are encrypted there with the Crypto library and decrypted back for display, playback or restore.
 * Encryption writes an SBE_-named copy and deletes the plain file, while decryption reads the
 * whole cipher stream into memory before writing anything. Media types travel as ints that
 * getHiddenFilePath, getPublicFilePath and getMediaFolder map to folders. A second group keeps
 * account and campaign flags in preferences through PreferenceData and fills them from deep-link
 * JSON; it can fire an install callback whose reply records an install id.
 */
package com.drasara.mybox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.drasara.mybox.R;
import com.drasara.mybox.sb_objects.Global;
import com.drasara.mybox.sb_objects.GridImages;
import com.drasara.mybox.sb_objects.PreferenceData;
import com.drasara.mybox.sb_objects.SecretFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility
{
	private static final String TAG = "Utility";

	/**
	 * Filled by getiVKey from an asset file; stays null until that call succeeds.
	 */
	public static byte[] iV;
	/**
	 * Starts true, and setIsPremiumFromSDK sets it true again whenever a deep link unlocks
	 * premium.
	 */
	public static boolean isActiveUser = true;
	public static boolean isPremiumUser;
	/**
	 * Filled by getsKey from an asset file; stays null until that call succeeds.
	 */
	public static byte[] sKey;

	/**
	 * Returns true while the active network is connected or connecting; a missing connectivity
	 * service or no active network both give false.
	 */
	public static boolean isOnline(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null
				&& cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} else
			return false;
	}

	/**
	 * Null-safe dismissal; a dialog that is not showing is left alone, so callers need not track
	 * its state.
	 */
	public static void removeDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * The message is joined to an empty string, so a null msg shows as the text null instead of
	 * failing. The OK button has no listener and only closes the dialog.
	 */
	public static void alert(Context context, String title, String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(""+msg);
		builder.setNeutralButton(context.getString(R.string.ok), null);
		builder.create().show();
	}

	/**
	 * Keeps everything after the last slash: "/x/a.jpg" gives "a.jpg", and a path with no slash
	 * gets lastIndexOf -1, so +1 returns it whole. An empty path returns empty and a null path
	 * throws.
	 */
	public static String getFileNameFromPath(String filePath)
	{
		String text = "";
		if (filePath.length() > 0)
			text = filePath.substring(filePath.lastIndexOf("/")+1);
		return text;
	}

	/**
	 * Treats the input as epoch milliseconds; text that does not parse as a long is returned
	 * unchanged. Parsed values are formatted with English month names in the device's default time
	 * zone.
	 */
	public static String getFormatedDate(String date)
	{
		Date d = null;
		try
		{
			long dateValue = Long.parseLong(date);
			d = new Date(dateValue);
		}
		catch(Exception e)
		{
			return date;
		}

		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.ENGLISH);
		String formatedDate = df.format(d);

		return formatedDate;
	}

	/**
	 * Returns null, not an empty array, for a null or empty list, so callers must check before
	 * indexing.
	 */
	public static String[] arrayListToStringArray(List<String> stringArray)
	{
		String[] result = null;
		if(stringArray != null && stringArray.size() > 0)
		{
			result = new String[stringArray.size()];
			for (int i = 0; i < stringArray.size(); i++)
				result[i] = stringArray.get(i);
		}
		return result;
	}

	/**
	 * Accepts either a path that already contains the external storage root or one relative to it.
	 * A relative path needs a leading slash because the root is joined without a separator. The
	 * method creates any missing folders, then ensures a .nomedia file inside so the media scanner
	 * skips the folder.
	 */
	public static void createDirectories(String path)
	{
		File folder = null;
		if(path.contains(Environment.getExternalStorageDirectory().toString()))
			folder = new File(path);
		else
			folder = new File(Environment.getExternalStorageDirectory().toString() + path);

		Logcat.e("DIRECTORY CHECK",Environment.getExternalStorageDirectory().toString() + path);
		if (!folder.exists())
		{
			boolean outcome = folder.mkdirs();
			Logcat.e("DIRECTORY CHECK", "outcome for "+folder.getAbsolutePath()+"     "+outcome);
			Logcat.d("DIRECTORY CHECK", "Directory created successfully!");
		}
		else
			Logcat.d("DIRECTORY CHECK", "direcory exists aready");


		// The .nomedia file is attempted even when mkdirs failed; createNewFile then throws, and
		// only a log line results.
		File nomediaFile = new File(folder.getAbsolutePath() +"/.nomedia");

		if (!nomediaFile.exists())
		{
			try {
				nomediaFile.createNewFile();
			}
			catch (Exception e)
			{
				Logcat.e("DIRECTORY CHECK", "problem creating nomedia");
			}
		}
	}

	// moves the file at oldName to newName
	public static boolean renameFile(String newName, String oldName)
	{
		// The destination comes first in the parameter list. The result is simply File.renameTo's
		// boolean, so a failed move reports false rather than throwing.
		boolean result = false;
		File sdcard = new File(oldName);

		if(sdcard.renameTo(new File(newName)))
			result = true;

		return result;
	}

	/**
	 * Walks the source tree recursively, mirroring directories into the target and encrypting each
	 * file into the mirrored folder under an SBE_ prefix: src/a/b.jpg becomes target/a/SBE_b.jpg.
	 * encryptionFile deletes its input, so the source files disappear as they are encrypted.
	 * .nomedia entries are skipped at every level. Each call catches and logs its own errors, so
	 * one failing entry does not stop its siblings.
	 */
	public static void copyDirectoryAndEncryptFile(File sourceLocation, File targetLocation, Context context) throws IOException
	{
		if(sourceLocation.getName().contains(".nomedia")){
			return;
		}
		try
		{
			if (sourceLocation.isDirectory())
			{
				if (!targetLocation.exists() && !targetLocation.mkdirs()) {
					throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
				}

				// list() returns null for an unreadable folder; the loop then throws, and the
				// catch below logs it.
				String[] children = sourceLocation.list();
				for (int i=0; i<children.length; i++) {
					copyDirectoryAndEncryptFile(new File(sourceLocation, children[i]),
							new File(targetLocation, children[i]), context);
				}
			}
			else
			{
				// make sure the parent directory of the target file exists
				File directory = targetLocation.getParentFile();
				if (directory != null && !directory.exists() && !directory.mkdirs()) {
					throw new IOException("Cannot create dir " + directory.getAbsolutePath());
				}
				// The SBE_ prefix marks the output as encrypted. encryptFileFromGivenDirectory and
				// decryptFileFromGivenDirectory both select files by it.
				cryptoEncryption(sourceLocation.getAbsolutePath(), targetLocation.getParent()+"/SBE_"+targetLocation.getName(), context);
			}
		}
		catch (Exception e) {
			Logcat.e(TAG, "copyDirectoryEn Exception: "+e.toString());
		}
	}


	/**
	 * Broadcasts ACTION_MEDIA_MOUNTED for the whole external root to prompt a media rescan. Any
	 * exception the platform raises for this broadcast is ignored.
	 */
	public static void GalleryRefresh(Context context) {
		try
		{
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns false both when the file is missing and when the delete itself fails.
	 */
	public static boolean deleteFile(String absoluteFilePath)
	{
		boolean result = false;
		try
		{
			File file = new File(absoluteFilePath);
			if(file.exists())
			{
				result = file.delete();
			}
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "deleteFile Exception: "+e.toString());
		}

		return result;
	}

	/**
	 * Picks the largest unit the size strictly exceeds and truncates with integer division. 1536
	 * gives "1 KB"; exactly 1024 gives "1024 B" because the comparisons are strict; 3,221,225,472
	 * gives "3 GB".
	 */
	public static String getFileSize(long size)
	{
		String hrSize;
		final long KB = 1024;
		final long MB = KB * KB;
		final long GB = MB * KB;


		if (size > GB)
			hrSize = (size / GB) + " GB";
		else if (size > MB)
			hrSize = (size / MB) + " MB";
		else if (size > KB)
			hrSize = (size / KB) + " KB";
		else
			hrSize = size + " B";

		return hrSize;
	}

	/**
	 * Reads the whole file into an array sized from File.length(). It loops because one read may
	 * return fewer bytes than asked. If the file shrinks during the read, the tail stays
	 * zero-filled. A length above Integer.MAX_VALUE overflows the int cast. A null file throws
	 * NullPointerException with "Not Found"; a missing file throws FileNotFoundException.
	 */
	public static byte[] fileToBytes(File file) throws NullPointerException, IOException
	{
		byte[] bytes = null;

		if(file == null)
			throw new NullPointerException("Not Found");

		bytes = new byte[(int) file.length()];

		InputStream in = new FileInputStream(file);
		int offset = 0;
		while (offset < bytes.length) {
			int bytesRead = in.read(bytes, offset, bytes.length - offset);
			if (bytesRead < 0) {
				break;
			}
			offset += bytesRead;
		}

		in.close();

		return bytes;
	}
	/**
	 * Creates or truncates the output file and writes all bytes in one call; the parent folder
	 * must already exist.
	 */
	public static void writeFile(byte[] data, String outputFileName) throws IOException
	{

		FileOutputStream fos = new FileOutputStream(outputFileName);
		fos.write(data);
		fos.close();
	}

	/**
	 * Inverse of BitMapToString. Malformed Base64 and bytes that are not an image both yield null.
	 */
	public static Bitmap StringToBitMap(String encodedString)
	{
		try
		{
			byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);

			Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			return bitmap;
		}
		catch(Exception e) {
			e.getMessage();
			return null;
		}
	}
	/**
	 * PNG is lossless, so the quality value 100 has no effect. The DEFAULT flag wraps long output
	 * into lines, which Base64.decode with DEFAULT accepts in StringToBitMap.
	 */
	public static String BitMapToString(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new  ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
		byte [] b=baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Returns null when the bytes are not a decodable image. A null array throws inside the try
	 * and also gives null.
	 */
	public static Bitmap bytesToBitmap(byte[] byteArray)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}catch(Exception e)
		{

		}
		return bitmap;
	}

	/**
	 * Replaces any file at thumbPath with a JPEG of the video's MINI_KIND frame at quality 90,
	 * whatever thumbPath's extension. The old file is deleted before the null check, so a video
	 * with no extractable frame leaves no thumbnail at all. The target folder must already exist.
	 */
	public static void SaveThumbnailFromVideo(String videoPath, String thumbPath)
	{
		Bitmap thumb = null;
		try
		{
			Logcat.e(TAG, "SaveThumbnailFromVideo");
			thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "ThumbnailUtils.createVideoThumbnail Exception: "+e.toString());
		}
		File file = new File(thumbPath);
		if(file.exists())
			file.delete();
		if(thumb == null)
			return;
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Decrypts every SBE_-named file in inputDir, skipping .nomedia, into outputDir, and the
	 * output keeps the SBE_ name. The encrypted source path is rebuilt with getHiddenFilePath from
	 * mediaType and the file name, so inputDir must be that media type's hidden folder.
	 * isDeleteEnable is false, so the encrypted originals stay in place.
	 */
	public static void decryptFileFromGivenDirectory(String inputDir, String outputDir, int mediaType, Context context)
	{
		Logcat.e(TAG, "decryptFileFromGivenDirectory");
		createDirectories(outputDir);
		File folder = new File(inputDir);
		try
		{
			File[] listOfFiles = folder.listFiles();
			if(listOfFiles != null)
			{
				Logcat.e(TAG, "total files found: "+listOfFiles.length);
				for (File file : listOfFiles) {
					if (file.isFile())
					{
						Logcat.e("", "file.getName(): "+file.getName());
						// Reads as: the name does not contain .nomedia and does start with SBE_.
						if(!(file.getName().contains(".nomedia") || (!file.getName().startsWith("SBE_")) ))
						{
							decryptionFile(Global.SDCARD_PATH + outputDir +"/" + file.getName(), getHiddenFilePath(mediaType, file.getName()), context, false);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logcat.e(TAG, "listf Exception: "+e.toString());
		}
	}

	/**
	 * Encrypts each plain file into an SBE_-named sibling in the media type's hidden folder, and
	 * the plain file is deleted. Names that already start with SBE_ are skipped, so a second run
	 * does not encrypt twice. As in decryptFileFromGivenDirectory, inputDir must be the folder
	 * getHiddenFilePath builds.
	 */
	public static void encryptFileFromGivenDirectory(String inputDir,int mediaType, Context context)
	{
		File folder = new File(inputDir);
		try
		{
			File[] listOfFiles = folder.listFiles();
			if(listOfFiles != null)
			{
				Logcat.e(TAG, "total files found: "+listOfFiles.length);
				for (File file : listOfFiles) {
					if (file.isFile())
					{
						Logcat.e("", "file.getName(): "+file.getName());
						if(!(file.getName().contains(".nomedia")) && !(file.getName().startsWith("SBE_")))
						{
							String text = "SBE_"+file.getName();
							encryptionFile(getHiddenFilePath(mediaType, file.getName()), getHiddenFilePath(mediaType, text), context);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Logcat.e(TAG, "encryptFileFromGivenDirectory Exception: "+e.toString());
		}
	}

	/**
	 * Builds one SecretFile record per regular file except .nomedia. The url is where the file
	 * would sit in the public media folder (getPublicFilePath), not where it is now. The size
	 * comes from SecretFile.getCalculatedSize as a number-and-unit pair, and the duration is fixed
	 * at "0". A non-integer number part makes parseInt throw, which ends the listing and returns
	 * the items gathered so far.
	 */
	public static ArrayList<SecretFile> listArrayFileFromGivenDirectory(String inputDir, int mediaType)
	{
		File folder = new File(inputDir);
		ArrayList<SecretFile> arrayList = new ArrayList<>();
		Logcat.e(TAG, "listArrayFileFromGivenDirectory :"+ inputDir +" : "+ mediaType);
		try
		{
			File[] listOfFiles = folder.listFiles();
			if(listOfFiles != null)
			{
				Logcat.e(TAG, "total files found: "+listOfFiles.length);
				for (File file : listOfFiles)
				{
					if (file.isFile())
					{
						String path = getPublicFilePath(mediaType, file.getName());
						Logcat.e("", "file.getName(): "+file.getName());
						if(!(file.getName().contains(".nomedia"))){
							String size = String.valueOf(file.length());
							String[] sizeArr = SecretFile.getCalculatedSize(size);
							int value = Integer.parseInt(sizeArr[0]);
							String memoryType = sizeArr[1];
							SecretFile item = new SecretFile();
							item.setFilename(file.getName());
							item.setNewFilename(file.getName());
							item.setUrl(path);
							item.setMediaType(mediaType);
							item.setSize(value);
							item.setDuration("0");
							item.setMemoryType(memoryType);
							arrayList.add(item);
						}
					}
				}
			}
		}
		catch(Exception e) {
			Logcat.e(TAG, "listArrayFileFromGivenDirectory Exception: "+e.toString());
		}
		return arrayList;
	}

	/**
	 * Like listArrayFileFromGivenDirectory, but the duration comes from
	 * SecretFile.getCalculatedDuration. For media type 2 it also sets a thumbnail path under
	 * .temp/Thumbnails with the extension swapped to .png, so clip.mp4 gives clip.png. outputDir
	 * is created first through createDirectories.
	 */
	public static ArrayList<SecretFile> listArrayFileFromGivenDirectory_Video(String inputDir, int mediaType, Context context, String outputDir, String encryptDir)
	{
		File folder = new File(inputDir);
		createDirectories(outputDir);
		ArrayList<SecretFile> arrayList = new ArrayList<>();

		try
		{
			File[] listOfFiles = folder.listFiles();
			if(listOfFiles != null)
			{
				Logcat.e(TAG, "total videos found: "+listOfFiles.length);
				for (File file : listOfFiles)
				{
					if (file.isFile())
					{
						String fileName = file.getName();
						String path = Utility.getPublicFilePath(mediaType, fileName);
						String size = "";
						String time = "";
						String thumbPath = "";
						String duration = "";
						Logcat.e("", "file.getName(): "+fileName);
						if(!(fileName.contains(".nomedia")))
						{
							size = String.valueOf(file.length());
							String[] sizeArr = SecretFile.getCalculatedSize(size);
							int value = Integer.parseInt(sizeArr[0]);
							String memoryType = sizeArr[1];
							//Getting Duration
							MediaMetadataRetriever mmr = new MediaMetadataRetriever();
							time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
							mmr.release();
							duration = SecretFile.getCalculatedDuration(time);
							if(mediaType == 2)
							{
								// A name without a dot makes substring throw; the outer catch then
								// ends the listing with the items gathered so far.
								String imgName = fileName.substring(0, fileName.lastIndexOf('.'));
								imgName = imgName + ".png";
								thumbPath = Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + imgName;
							}
							SecretFile item = new SecretFile();
							item.setFilename(fileName);
							item.setNewFilename(fileName);
							item.setUrl(path);
							item.setMediaType(mediaType);
							item.setSize(value);
							item.setDuration(duration);
							item.setMemoryType(memoryType);
							item.setThumbnail(thumbPath);

							arrayList.add(item);
						}
					}
				}
			}
		}
		catch(Exception e) {
			Logcat.e(TAG, "listArrayFileFromGivenDirectory_Video Exception: "+e.toString());
		}
		return arrayList;
	}

	/**
	 * Maps 1 to Pictures, 2 to Movies, 3 to Music and 4 to Documents; any other value, 0 included,
	 * falls back to Pictures. The file name is then appended to that public folder, so (2,
	 * "a.mp4") gives the public Movies folder plus "/a.mp4".
	 */
	public static String getPublicFilePath(int fileType, String filename)
	{
		String folderType = "";
		if(fileType == 1)
			folderType = Environment.DIRECTORY_PICTURES;
		else if(fileType == 2)
			folderType = Environment.DIRECTORY_MOVIES;
		else if(fileType == 3)
			folderType = Environment.DIRECTORY_MUSIC;
		else if(fileType == 4)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				folderType = Environment.DIRECTORY_DOCUMENTS;
			}
			else
			{
				// Environment.DIRECTORY_DOCUMENTS is only available from API 19
				String exPath = android.os.Environment.getExternalStorageDirectory() + "/Documents/"+filename;
				return exPath;
			}
		}
		else
			folderType = Environment.DIRECTORY_PICTURES;

		String path = Environment.getExternalStoragePublicDirectory(folderType).toString() + "/" + filename;

		return path;
	}

	/**
	 * Deletes contents depth-first, then the folder itself. The result reflects only the final
	 * delete of path, so a nested failure shows up as false only because the folder is still
	 * non-empty. A directory that cannot be listed returns true without being deleted, and a
	 * missing path returns false.
	 */
	public static boolean deleteDirectory(File path)
	{
		if( path.exists() )
		{
			File[] files = path.listFiles();
			if (files == null)
			{
				return true;
			}
			for(int i=0; i<files.length; i++)
			{
				if(files[i].isDirectory())
				{
					deleteDirectory(files[i]);
				}
				else
				{
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}

	/**
	 * dirName is relative to the external storage root. Errors are swallowed and deleteDirectory's
	 * result is dropped.
	 */
	public static void deleteTempDirectory(String dirName)
	{
		try
		{
			deleteDirectory(new File(Environment.getExternalStorageDirectory().getPath(), dirName));
			Logcat.e(TAG, "deleteTempDirectory: "+dirName);
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Loads the asset files/skey.txt raw into sKey. The buffer is sized by available() and filled
	 * by a single read, so this relies on the asset stream reporting its full length at once. On
	 * failure sKey keeps its earlier value.
	 */
	public static void getsKey(Context context)
	{
		try
		{
			Logcat.e(TAG, "getsKey Run");
			InputStream is = context.getResources().getAssets().open("files/skey.txt");
			int sizeOfJSONFile = is.available();
			byte[] bytes = new byte[sizeOfJSONFile];
			is.read(bytes);
			is.close();
			sKey = bytes;
		}
		catch (Exception e)
		{
			Logcat.e(TAG, "getsKey Exception: "+e.toString());
		}
	}

	/**
	 * Same loading scheme as getsKey, for the asset files/iv.txt into iV.
	 */
	public static void getiVKey(Context context)
	{
		try
		{
			Logcat.e(TAG, "getiVKey Run");
			InputStream is = context.getResources().getAssets().open("files/iv.txt");
			int sizeOfJSONFile = is.available();
			byte[] bytes = new byte[sizeOfJSONFile];
			is.read(bytes);
			is.close();
			iV = bytes;
		}
		catch (Exception e)
		{
			Logcat.e(TAG, "getiVKey Exception: "+e.toString());
		}
	}

	// Sets up the Crypto instance.
	public static void initializeCrypto(Context context)
	{
		// The instance is local and not stored; every encrypt and decrypt method below constructs
		// its own.
		try
		{
			final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context),new SystemNativeCryptoLibrary());
			if (!crypto.isAvailable()) {
				return;
			}
		}
		catch(Exception e){
			Logcat.e(TAG, "initializeCrypto Exception: "+e.toString());
		}
	}

	/**
	 * Encrypts input into output with a fresh Crypto instance and the Entity name "password".
	 * Every decrypt method in this file uses the same Entity, so the two must stay in step. The
	 * whole input is loaded into memory first. If the library is unavailable, it returns silently
	 * and the input is kept. An output path without a slash makes substring throw, and nothing is
	 * written.
	 */
	public static void encryptionFile(String input, String output, Context context)
	{
		try {
			File file = new File(input);
			String parent = output;
			parent = parent.substring(0 , parent.lastIndexOf('/'));
			File outputFile = new File(output);

			final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
			if (!crypto.isAvailable()) {
				return;
			}

			OutputStream cryptoStream = crypto.getCipherOutputStream(
					new BufferedOutputStream(new FileOutputStream(outputFile)),
					new Entity("password"));

			// Closing the cipher stream flushes the remaining output; the plaintext is deleted
			// only after both the write and the close returned.
			cryptoStream.write(fileToBytes(file));
			cryptoStream.close();

			file.delete();


		} catch (Exception e) {

			Logcat.e(TAG, "encryptionFile Exception: "+e.toString());
		}
	}

	/**
	 * Decrypts the whole file into memory and decodes it as a bitmap for display, without writing
	 * to disk; any failure returns null. filesize is whole megabytes by integer division:
	 * 157,286,400 bytes is exactly 150 and does not count as over 150. Larger files only add a log
	 * line per 1 KB chunk.
	 */
	public static Bitmap decryptionFileForShow(String srcFile, Context context)
	{
		try {

			final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

			File file =new File(srcFile);

			InputStream fileStream = crypto.getCipherInputStream(new FileInputStream(file),new Entity("password"));

			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesDecrypted;

			long filesize = file.length()/(1024 * 1024);

			while ((bytesDecrypted = fileStream.read(buffer)) != -1)
			{
				if(filesize > 150L){

					if(bytesDecrypted == -1)
					{
						Logcat.e(TAG, "decryptionFileForShow : If");
						break;
					}
					else
					{
						writer.write(buffer, 0, bytesDecrypted);
						Logcat.e(TAG, "decryptionFileForShow : else");
					}

				}else{

					writer.write(buffer, 0, bytesDecrypted);
				}

			}
			fileStream.close();
			return bytesToBitmap(writer.toByteArray());

		} catch (Exception e) {

			Logcat.e(TAG, "decryptionFile Exception: "+e.toString());
		}
		return null;
	}

	/**
	 * Decrypts srcFile fully into memory, then writes outFile, and deletes the source only when
	 * isDeleteEnable is set. A read error part way through returns early. Any other exception
	 * falls back to the catch below: a Crypto setup failure, a missing source or a failing
	 * writeFile.
	 */
	public static void decryptionFile(String outFile, String srcFile, Context context, boolean isDeleteEnable)
	{
		try
		{
			Logcat.e(TAG, "decryptionFile filePath: "+ srcFile);
			Logcat.e(TAG, "decryptionFile oldPath: "+ outFile);
			final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());

			File file =new File(srcFile);

			InputStream fileStream = crypto.getCipherInputStream(new FileInputStream(file),new Entity("password"));

			ByteArrayOutputStream writer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int bytesDecrypted = 0;

			try {

				// Whole megabytes by integer division, as in decryptionFileForShow; the over-150
				// branch differs only by a log line per chunk.
				long filesize = file.length()/ (1024 * 1024);

				while ((bytesDecrypted = fileStream.read(buffer)) != -1)
				{
					if(filesize > 150L){
						if(bytesDecrypted == -1)
						{
							Logcat.e(TAG, "decryptionFile : If");
							break;
						}
						else
						{
							Logcat.e(TAG, "decryptionFile : else");
							writer.write(buffer, 0, bytesDecrypted);
						}
					}else{

						writer.write(buffer, 0, bytesDecrypted);
					}

				}

			} catch (IOException e)
			{
				// A stream that fails part way leaves the hidden file as it is and writes nothing.
				e.printStackTrace();
				fileStream.close();
				return;
			}
			fileStream.close();
			writeFile(writer.toByteArray(), outFile);

			if(isDeleteEnable){
				file.delete();
			}

		} catch (Exception e) {

			Logcat.e(TAG, "decryptionFile Exception: "+e.toString());
			InputStream in;
			OutputStream out;

			try
			{
				// The fallback copies srcFile's bytes as they are, without decrypting them. It
				// creates the parent folders first and then deletes srcFile whatever
				// isDeleteEnable says.
				File dir = new File (outFile).getParentFile();
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				in = new FileInputStream(srcFile);
				out = new FileOutputStream(outFile);

				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1)
				{
					out.write(buf, 0, len);
				}
				in.close();

				out.flush();
				out.close();

				new File(srcFile).delete();
			}
			catch (FileNotFoundException ex2)
			{
				Logcat.e(TAG, "FileNotFoundException :"+ ex2.getMessage());
			}
			catch (Exception ex2) {
				Logcat.e(TAG, "Exception : "+ ex2.getMessage());
			}
		}
	}
	/**
	 * Decrypts srcFile into outFile and keeps the encrypted source. For videos (mediaType 2) with
	 * no encrypted thumbnail yet, it renders one from the decrypted file into .temp/Thumbnails and
	 * encrypts it into the hidden Thumbnails folder, which deletes the temp copy. When isForPlay
	 * is set, a blocking progress dialog is shown first, and uri is then handed to a viewer app.
	 * The viewer still launches if decryption failed, because those exceptions are caught before
	 * that step.
	 */
	public static void decryptionFileForPlay(String outFile, String srcFile, Context context, Uri uri, String mimetype,boolean isForPlay,String oldPath, int mediaType)
	{
		try {

			if(isForPlay){

				pd = new ProgressDialog(context);
				pd.setMessage(context.getString(R.string.please_wait));
				pd.setCancelable(false);
				pd.setCanceledOnTouchOutside(false);
				pd.show();
			}
			Logcat.e(TAG, "old path :" + outFile);
			Logcat.e(TAG, "filePath :" + srcFile);


			try {
				final Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
				Logcat.e(TAG, "ContextWrapper");
				File sourceFile = new File(srcFile);
				Logcat.e(TAG, "file");
				InputStream fileStream = crypto.getCipherInputStream(new FileInputStream(sourceFile),
						new Entity("password"));
				Logcat.e(TAG, "inputStream");
				ByteArrayOutputStream writer = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int bytesDecrypted;

				long filesize = sourceFile.length()/(1024 * 1024);

				Logcat.e(TAG, "before while");

				while ((bytesDecrypted = fileStream.read(buffer)) != -1)
				{
					if(filesize > 150L){

						if(bytesDecrypted == -1)
						{
							Logcat.e(TAG, "decryptionFileForPlay : If");
							break;
						}
						else
						{
							Logcat.e(TAG, "decryptionFileForPlay : else");
							writer.write(buffer, 0, bytesDecrypted);
						}

					}else{

						Logcat.e(TAG, "decryptionFileForPlay : If else");
						writer.write(buffer, 0, bytesDecrypted);
					}
				}

				Logcat.e(TAG, "before inputStream");

				fileStream.close();

				Logcat.e(TAG, "after inputStream");
				writeFile(writer.toByteArray(), outFile);

				Logcat.e(TAG, "after writeFile");
				// oldPath is cut at its last dot and given .png, so clip.mp4 becomes clip.png, the
				// same naming listArrayFileFromGivenDirectory_Video uses. A name without a dot
				// throws, and the outer catch handles it.
				String imgName = oldPath.substring(0, oldPath.lastIndexOf('.'));
				imgName = imgName + ".png";
				if(mediaType == 2){
					File thumbnailExists = new File(Global.SDCARD_PATH + "/SecretBox/Thumbnails/" + imgName);
					if(!thumbnailExists.isFile()){ // thumbnail does not exist yet
						Logcat.e(TAG, "thumbnailExists" );

						SaveThumbnailFromVideo(outFile,  Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + imgName);
						cryptoEncryption(Global.SDCARD_PATH + "/SecretBox/.temp/Thumbnails/" + imgName,Global.SDCARD_PATH + "/SecretBox/Thumbnails/" + imgName, context);

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logcat.e(TAG, "IOException Error: "+e.toString());
			}catch (CryptoInitializationException e) {
				e.printStackTrace();
				Logcat.e(TAG, "CryptoInitializationException Error: "+e.toString());
			}catch (KeyChainException e) {
				e.printStackTrace();
				Logcat.e(TAG, "KeyChainException Error: "+e.toString());
			}

			if(isForPlay){
				if (pd != null)
				{
					if (pd.isShowing())
					{
						pd.dismiss();
					}
				}

				Logcat.e(TAG, "File Url: "+outFile);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, mimetype);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				try {
					// Grants read and write on uri to every app that can handle the view intent,
					// on top of the intent's own read flag, so whichever app opens it can read a
					// FileProvider uri.
					List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList){
						context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logcat.e(TAG, "File view Error: " + e.toString());
				}
			}

		} catch (Exception e) {
			// Clears the shared dialog on unexpected errors so it does not stay on screen.
			if (pd != null)
			{
				if (pd.isShowing())
				{
					pd.dismiss();
				}
			}
			Logcat.e(TAG, "decryptionFile Exception: "+e.toString());
		}
	}

	/**
	 * Stored subscription flag; isUserPremium combines it with the SDK premium flag.
	 */
	public static void setGoogleWalletSubscibe(Context context, boolean value){

		PreferenceData.setBooleanPref("isGoogleWalletSubscribed", context, value);
	}
	public static boolean isGoogleWalletSubscribed(Context context)
	{
		return PreferenceData.getBooleanPref("isGoogleWalletSubscribed", context);
	}

	/**
	 * Thin wrapper; encryptionFile already catches every Exception, so this catch is only a second
	 * guard.
	 */
	public static void cryptoEncryption(String filePath, String oldPath, Context context)
	{
		try
		{
			encryptionFile(filePath, oldPath, context);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "cryptoEncryption Exception: "+e.toString());
		}
	}

	/**
	 * Returns null on any failure, just as decryptionFileForShow does.
	 */
	public static Bitmap cryptoDecryptionForShow(String filePath, Context context)
	{
		try
		{
			 return decryptionFileForShow(filePath, context);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "cryptoDecryptionForShow Exception: "+e.toString());
		}
		return null;
	}

	public static void cryptoDecryptionForPlay(String outFile, String filePath, Context context, Uri uri, String mimetype,boolean isForPlay,String oldPath, int mediaType)
	{
		try
		{
			decryptionFileForPlay(outFile, filePath, context, uri, mimetype,isForPlay,oldPath, mediaType);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "cryptoDecryptionForPlay Exception: "+e.toString());
		}
	}



	/**
	 * Decrypt-and-restore path: isDeleteEnable is true, so the encrypted source is removed after a
	 * successful write.
	 */
	public static void cryptoDecryption(String outFile, String filePath, Context context)
	{
		try
		{
			Logcat.e("", "filePath: "+filePath);
			decryptionFile(outFile, filePath, context, true);
		}
		catch(Exception e)
		{
			Logcat.e(TAG, "cryptoDecryption Exception: "+e.toString());
		}
	}

	/**
	 * Generates a fresh random 256-bit AES key on each call and returns its 32 raw bytes, or null
	 * if no AES provider exists.
	 */
	public static byte[] getKey()
	{
		byte[] keyBytes =  null;
		try
		{
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
			keygen.init(256);
			SecretKey key = keygen.generateKey();
			keyBytes = key.getEncoded();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return keyBytes;
	}

	public static void removeImagesFromMediaScanner(Context context, String path)
	{
		// Removes MediaStore image rows whose DATA column equals path exactly, so path must match
		// the indexed absolute path.
		context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media.DATA  + "=?", new String[] {path});
	}

	public static void removeVideoFromMediaScanner(Context context, String path)
	{
		// Same as removeImagesFromMediaScanner, for the video table.
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,MediaStore.Video.Media.DATA  + "=?", new String[] {path});
	}

	public static void removeAudioFromMediaScanner(Context context, String path)
	{
		// Same as removeImagesFromMediaScanner, for the audio table.
		context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media.DATA  + "=?", new String[] {path});
	}


	/**
	 * The folder, under the storage root, that holds the photos' decrypted copies: the app's own
	 * cache folder there, which other apps cannot read.
	 */
	public static String getTempImagesDir(Context context)
	{
		return "/Android/data/" + context.getPackageName() + "/cache/Images";
	}

	/**
	 * Maps media types to folders under SecretBox: 1 Images, 2 Videos, 3 Audios, 4 Documents, 0
	 * Thumbnails. (1, "SBE_a.jpg") gives Global.SDCARD_PATH + "/SecretBox/Images/SBE_a.jpg". Any
	 * other value returns an empty string, not a path.
	 */
	public static String getHiddenFilePath(int mediaType, String name)
	{
		String path = "";
		switch (mediaType)
		{
			case 1:
				path = Global.SDCARD_PATH+"/SecretBox/Images/"+name;
				break;
			case 2:
				path = Global.SDCARD_PATH+"/SecretBox/Videos/"+name;
				break;
			case 3:
				path = Global.SDCARD_PATH+"/SecretBox/Audios/"+name;
				break;
			case 4:
				path = Global.SDCARD_PATH+"/SecretBox/Documents/"+name;
				break;
			case 0:
				path = Global.SDCARD_PATH+"/SecretBox/Thumbnails/"+name;
				break;
		}
		return path;
	}

	/**
	 * Returns the stored SDK premium flag as a primitive.
	 */
	public static boolean isMobSDKPremium(Context context){
		if (getPremimSDK(context)) {
			return true;
		}
		return false;

	}

	/**
	 * True only when none of the three acquisition flags is set: in-app purchase, SDK premium and
	 * open-page flow.
	 */
	public static boolean isOrganic(Context context){

		if(!getInAppPurchase(context) && !getPremimSDK(context) && !Utility.isOpenPageFlow(context)){

			return true;
		}
		return false;
	}

	/**
	 * Non-cancelable dialog whose single OK button only closes it.
	 */
	public static void alertRecharge(final Context context)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(context.getString(R.string.lookup_fail_msg_new));
		builder.setNeutralButton(context.getString(R.string.ok), null);
		builder.create().show();
	}

	/**
	 * Premium means the deep-link SDK flag or the stored subscription flag is set; an exception
	 * while reading them counts as not premium.
	 */
	public static boolean isUserPremium(Context context){
		try{
			if(getPremimSDK(context) || isGoogleWalletSubscribed(context)){
				return true;
			}
		}catch (Exception e){

		}
		return false;
	}


	/**
	 * Defaults to true. Only a firead value whose text equals false, in any case, returns false; a
	 * missing key or a null object gives true.
	 */
	public static boolean getFireAD(JSONObject deeplink){

		try{

			if(deeplink !=null && deeplink.has("firead") )
			{
				if(deeplink.get("firead").toString().equalsIgnoreCase("false")){
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return true;
			}

		}catch(Exception ex){

		}
		return true;
	}

	public static void setAutoStartPermission(Context context, boolean bool){
		PreferenceData.setBooleanPref("autoStart", context, bool);
	}

	public static boolean isAutoStartPermission(Context context){
		return PreferenceData.getBooleanPref("autoStart", context);
	}

	//===========================================================================//
	//						Sdk work start
	//===========================================================================//
	private static ProgressDialog pd;

	/**
	 * Appended to the package name to form the FileProvider authority: package x.y gives
	 * x.y.provider.
	 */
	public static final String FILE_PROVIDER = ".provider";
	static ArrayList<GridImages> gridImageList;

	/**
	 * On API 23 and up it returns a FileProvider content uri and turns a file outside the
	 * provider's configured paths into a SecurityException. Below 23 it returns a plain file uri.
	 */
	public static Uri getUriForFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file);
			} catch (IllegalArgumentException e) {
				if (Build.VERSION.SDK_INT >= 23) {
					throw new SecurityException(e);
				} else {
					return Uri.fromFile(file);
				}
			}
		} else {
			return Uri.fromFile(file);
		}

	}

	public static String GOOGLE_WALLET_SUBSCIPTION_ID ="com.drasara.mybox.subscriptionsproduct";

	public static int getUserId(Context context){
		return PreferenceData.getIntPref("userId", context);
	}
	public static String getPassword(Context context){
		return PreferenceData.getStringPref("password", context);
	}
	public static void savePassword(Context context, String password){
		PreferenceData.setStringPref("password", context, password);
	}
	public static boolean isPasskeySet(Context context){
		return PreferenceData.getBooleanPref("ispasskeyset", context);
	}
	public static void setPassKey(Context context, boolean bool){
		PreferenceData.setBooleanPref("ispasskeyset", context, bool);
	}
	/**
	 * Stored under the key user_email, which setIsPremiumFromSDK compares with an incoming msisdn.
	 */
	public static String getPhoneNumber(Context context){
		return PreferenceData.getStringPref("user_email", context);
	}
	public static void savePhoneNumber(Context context, String phonenumber){
		PreferenceData.setStringPref("user_email", context, phonenumber);
	}
	public static void saveUserId(Context context, int id){
		PreferenceData.setIntPref("userId", context, id);
	}
	public static Boolean getPremimSDK(Context context){
		return PreferenceData.getBooleanPref("isPremiumSDK", context);
	}
	public static void savePremiumSDK(Context context, boolean value){
		PreferenceData.setBooleanPref("isPremiumSDK", context, value);
	}
	public static Boolean isShowUnsub(Context context){
		return PreferenceData.getBooleanPref("showUnsub", context);
	}
	public static void setIsShowUnsub(Context context, boolean value){
		PreferenceData.setBooleanPref("showUnsub", context, value);
	}
	public static Boolean isShowMyAccount(Context context){
		return PreferenceData.getBooleanPref("ShowMyAccount", context);
	}
	public static void setIsShowMyAccount(Context context, boolean value){
		PreferenceData.setBooleanPref("ShowMyAccount", context, value);
	}
	public static Boolean getInAppPurchase(Context context){
		return PreferenceData.getBooleanPref("inapppurchases", context);
	}
	public static void saveInAppPurchase(Context context, boolean value){
		PreferenceData.setBooleanPref("inapppurchases", context, value);
	}
	public static void setReferringLink(Context context, String value){
		PreferenceData.setStringPref("referringLink", context, value);
	}
	public static String getReferringLink(Context context){
		return PreferenceData.getStringPref("referringLink", context);
	}
	public static void setBillingChannelId(Context context, String value){
		PreferenceData.setStringPref("BillingChannelId", context, value);
	}
	public static String getBillingChannelId(Context context){
		return PreferenceData.getStringPref("BillingChannelId", context);
	}
	/**
	 * Acts only when the deep link has unlock set to true. It may log the subscribe events, copies
	 * the optional Uns, MAD and IDBillingChannel values, saves the premium flag and marks the user
	 * active. A msisdn that differs from the stored number resets the account: the number and
	 * password are saved, the user id becomes 0 and the passkey flag is cleared. It then stores
	 * the unlock referring link and, if no install is recorded yet, may start CallInstallApi.
	 */
	public static void setIsPremiumFromSDK(JSONObject deeplink, Context context){

		try{

			if(deeplink !=null
					&& deeplink.has("unlock")
					&& deeplink.get("unlock").toString().equalsIgnoreCase("true") )
			{
				// This runs before savePremiumSDK below, so isUserPremium still reflects the state
				// before this link, and a repeated link for an already premium user sends no
				// event.
				if(deeplink.has("reportToFb") && deeplink.get("reportToFb") != null && deeplink.getString("reportToFb").length() >0 && deeplink.getString("reportToFb").toLowerCase().contains("true") ){

					if(!isUserPremium(context)){

						sendFBEvent(context);
					}

				}
				if(deeplink.has("Uns") && !deeplink.isNull("Uns")){

					setIsShowUnsub(context,deeplink.getBoolean("Uns"));
				}
				if(deeplink.has("MAD") && !deeplink.isNull("MAD")){

					setIsShowMyAccount(context,deeplink.getBoolean("MAD"));
				}
				if(deeplink.has("IDBillingChannel") && !deeplink.isNull("IDBillingChannel")){

					setBillingChannelId(context,deeplink.get("IDBillingChannel").toString());
				}

				// getBoolean also accepts the string "true", which the equalsIgnoreCase check
				// above lets through.
				savePremiumSDK(context,deeplink.getBoolean("unlock"));
				Utility.isActiveUser = true;
				Logcat.e(TAG,"isActive :"+isActiveUser);

				String mobileNumber = Utility.getPhoneNumber(context);
				String password = Utility.getPassword(context);
				// An empty password or msisdn in the link keeps the stored value, so the
				// comparison below sees no change.
				if(deeplink.has("password") &&  !deeplink.get("password").toString().equals("")){

					Logcat.e(TAG,"password received");
					password = deeplink.getString("password").toString();
					Logcat.e(TAG,"deeplink password set");
				}
				if(deeplink.has("msisdn") && !deeplink.get("msisdn").toString().equals("")){

					Logcat.e(TAG,"msisdn :"+deeplink.getString("msisdn"));
					mobileNumber = deeplink.getString("msisdn").toString();
					Logcat.e(TAG,"deeplink phonenumber :"+mobileNumber);
				}
                // If no number is stored and the link has no msisdn, mobileNumber may be null and
                // this call throws; the outer catch logs it and the install step is skipped.
                if(!mobileNumber.equalsIgnoreCase(getPhoneNumber(context)))
				{
					Logcat.e(TAG, "phone number not equal");
					Utility.savePhoneNumber(context, mobileNumber);
					Utility.savePassword(context, password);
					Utility.saveUserId(context, 0);
					Utility.setPassKey(context, false);
				}
				else
					{
					Logcat.e(TAG, "phone number equal");
				}

				getUnlockedReferringLinkFromDeeplink(deeplink, context);

				Logcat.e(TAG,"AddToInstall :"+ getAddToInstall(context));
				/*Install Api call Now*/
				if(!getAddToInstall(context)) {

					// Backslashes are stripped before storing; CallInstallApi later sends this
					// text as deepLinkObj.
					setDeeplinkObject(context,deeplink.toString().replace("\\",""));
					Logcat.e(TAG,"CallInstall :");
					if(!Utility.isOnline(context))
						return;

					// getEndp holds the https-prefixed host saved by saveOpenPageFlow. Without it
					// the call is skipped, and because addtoinstalls stays false, the next unlock
					// link tries again.
					if(!getEndp(context).equals("")){
						new Utility.CallInstallApi(context).execute();
					}
				}
			}


		}catch(Exception ex ){

			Logcat.e(TAG,"unlock exception:"+ex.toString());
		}

	}
	/**
	 * Logs two named app events through the SDK's AppEventsLogger, attributed to this context.
	 */
	public static void sendFBEvent(Context context){

		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		logger.logEvent("Subscribe");
		logger.logEvent("fb_mobile_complete_registration");

	}
	/**
	 * For a non-premium user, an inAppPurchase value of true sets the purchase flag, stores the
	 * referring link, names the flow inAppPurchase and clears the open-page flag. Errors are
	 * ignored.
	 */
	public static void setInAppPurchase(JSONObject deeplink, Context context){

		try{
			if(deeplink != null && deeplink.has("inAppPurchase") && deeplink.get("inAppPurchase").toString().equalsIgnoreCase("true"))
			{
				if(!isUserPremium(context)){
					Logcat.e(TAG,"inAppPurchase");
					saveInAppPurchase(context,deeplink.getBoolean("inAppPurchase"));
					getReferringLinkFromDeeplink(deeplink, context);
					setFlowName(context,"inAppPurchase");
					saveIsOpenPageFlow(context,false);

				}

			}
		}catch(Exception ex){

		}
	}
	public static void saveEndp(Context context,String value){
		PreferenceData.setStringPref("endp", context, "https://"+value);
	}
	public static void saveSDKEndp(Context context,String value){
		PreferenceData.setStringPref("sdkendp", context, "https://"+value);
	}
	public static String getEndp(Context context){
		return PreferenceData.getStringPref("endp", context);
	}
	public static String getSDKEndp(Context context){
		return PreferenceData.getStringPref("sdkendp", context);
	}
	public static void saveIsOpenPageFlow(Context context,boolean value){
		PreferenceData.setBooleanPref("OpenPageFlow", context, value);
	}
	public static boolean isOpenPageFlow(Context context){
		return  PreferenceData.getBooleanPref("OpenPageFlow", context);
	}
	/**
	 * Needs an Activity context, since it finishes it at the end. Offline, or with no stored SDK
	 * endpoint, it shows alertForFinish instead, which also ends the activity on OK. Otherwise it
	 * opens the endpoint's index page with device and campaign details as query parameters. It
	 * tries a fixed browser package first and falls back to any app that handles the link.
	 */
	public static void OpenInExternalBrowser(Context context) {
		if(!isOnline(context))
		{
			alertForFinish(context);
			return;
		}

		if(getSDKEndp(context).equals(""))
		{
		    alertForFinish(context);
			return;
		}
		// The referring link is appended in the URL-encoded form it was stored in; the other
		// values go in as read.
		String url = getSDKEndp(context)+"/HTMLSDK_Native/index.html?flowName="+getFlowName(context)+"&packageName="+Utility.getPackageName(context)+"&osVersion="+Utility.getOsVersion()
				+"&appVersionCode="+Utility.getAppVersionCode()+"&typeOfBuild="+Utility.getTypeOfBuild()+"&model="+Utility.getModel()+"&platformId="+1
				+"&lang="+ Locale.getDefault().getLanguage()+"&deviceId="+getDeviceIdFromDevice(context)+"&isPremium="+Utility.isUserPremium(context)+"&gpsAdid="+getAdvertisingID(context)+"&referringLink="+Utility.getReferringLink(context);

		Logcat.e(TAG, "OpenPortalInExternalBrowser: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		try {
			intent.setPackage("com.android.chrome");
			context.startActivity(intent);
		} catch (Exception ex) {
			// Chrome browser presumably not installed so allow user to choose instead
			intent.setPackage(null);
			context.startActivity(intent);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);

		((Activity)context).finish();
	}
	/**
	 * Two cases for non-premium users. OpenPage BScreenExternal turns on the open-page flow, saves
	 * endp and sdkendp when present, stores the referring link and clears the purchase flag.
	 * OpenPage inAppPurchases does the reverse: it sets the purchase flag and clears the open-page
	 * flow. Premium users and other values change nothing.
	 */
	public static void saveOpenPageFlow(JSONObject deepLinkData,Context context){

		try{
			if(deepLinkData != null && deepLinkData.has("OpenPage") && deepLinkData.get("OpenPage").toString().equalsIgnoreCase("BScreenExternal") )
			{
				if(!Utility.isUserPremium(context)){

					saveIsOpenPageFlow(context,true);
					setFlowName(context,"BScreenExternal");

					if(deepLinkData != null && deepLinkData.has("endp") && !deepLinkData.isNull("endp") ){

						saveEndp(context,deepLinkData.get("endp").toString());
					}
					if(deepLinkData != null && deepLinkData.has("sdkendp") && !deepLinkData.isNull("sdkendp")){
						saveSDKEndp(context,deepLinkData.get("sdkendp").toString());
					}
					getReferringLinkFromDeeplink(deepLinkData, context);
					Logcat.e(TAG,"premium : "+ Utility.isUserPremium(context));

					Utility.saveInAppPurchase(context,false);

				}

			}
			else if(deepLinkData != null && deepLinkData.has("OpenPage") && deepLinkData.get("OpenPage").toString().equalsIgnoreCase("inAppPurchases") )
			{
				if(!Utility.isUserPremium(context)){

					saveInAppPurchase(context,true);
					getReferringLinkFromDeeplink(deepLinkData, context);
					setFlowName(context,"inAppPurchases");
					saveIsOpenPageFlow(context,false);

				}

			}
		}catch (Exception ex){
		}

	}


	/**
	 * True only for a showLogs value whose text is true, in any case; anything else, errors
	 * included, gives false.
	 */
	public static boolean getShowLogs(JSONObject deepLinkData){

		try{
			if(deepLinkData != null && deepLinkData.has("showLogs") && deepLinkData.get("showLogs").toString().equalsIgnoreCase("true") )
			{
				return  true;
			}
		}catch(Exception ex){

		}
		return false;
	}

	/**
	 * Back and outside touches cannot dismiss the dialog, so OK is the only way out, and it
	 * finishes the Activity. The context must be an Activity, or the click throws
	 * ClassCastException.
	 */
	public static void alertForFinish(final Context context) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.app_name));
		builder.setMessage("" + context.getString(R.string.no_internet_cnx_found));
		builder.setNeutralButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						((Activity)context).finish();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void setUnlockedReferringLink(Context context, String value){
		PreferenceData.setStringPref("unlockedReferringLink", context, value);
	}
	public static String getUnlockedReferringLink(Context context){
		return PreferenceData.getStringPref("unlockedReferringLink", context);
	}

	public static void setLookupParams(Context context, String value){
		PreferenceData.setStringPref("LookupParams", context, value);
	}
	public static String getLookupParams(Context context){
		return PreferenceData.getStringPref("LookupParams", context);
	}

	/**
	 * Reads the ~referring_link key and returns it unchanged, while the stored copy is UTF-8
	 * URL-encoded. A missing, empty or unreadable value returns an empty string and leaves the
	 * stored link as it was.
	 */
	public static String getReferringLinkFromDeeplink(JSONObject deeplink, Context context){
		try{

			String refLink="";

			if(deeplink !=null && deeplink.has(REFERRING_LINK) )
			{
				refLink = deeplink.getString(REFERRING_LINK).toString();
				if(refLink == null || refLink.equalsIgnoreCase("") ){
					return "";
				}
			}
			else
				return "";

			try{
				setReferringLink(context, URLEncoder.encode(refLink, "UTF-8"));

			}catch(Exception ex){
			}

			return refLink;

		}catch(Exception ex){
			Logcat.e("getReferringLinkFromDeeplink", "Exception: " + ex.toString());
		}
		return "";
	}

	/**
	 * Same as getReferringLinkFromDeeplink, but stores under unlockedReferringLink, keeping unlock
	 * links apart from purchase and open-page links.
	 */
	public static String getUnlockedReferringLinkFromDeeplink(JSONObject deeplink, Context context){
		try{

			String refLink="";

			if(deeplink !=null && deeplink.has(REFERRING_LINK) )
			{
				refLink = deeplink.getString(REFERRING_LINK).toString();
				if(refLink == null || refLink.equalsIgnoreCase("") ){
					return "";
				}
			}
			else
				return "";

			try{
				setUnlockedReferringLink(context, URLEncoder.encode(refLink, "UTF-8"));
			}catch(Exception ex){
			}

			return refLink;

		}catch(Exception ex){
			Logcat.e("getReferringLinkFromDeeplink", "Exception: " + ex.toString());
		}
		return "";
	}

	/**
	 * Prefers the cached advertising id. If none is stored, it calls getGoogleAdId, which on the
	 * main thread returns the old cached value while a fetch runs. Exceptions give an empty
	 * string.
	 */
	public static String getGPSADID(Context context){

		try{
			if(getAdvertisingID(context)!=null && !getAdvertisingID(context).equals(""))
				return getAdvertisingID(context);
			else
				return getGoogleAdId(context);
		}catch(Exception ex){
			return "";
		}
	}

	public static String getDeeplinkObject(Context context){
		return PreferenceData.getStringPref("deeplnkObject", context);
	}
	public static void setDeeplinkObject(Context context, String value){
		PreferenceData.setStringPref("deeplnkObject", context, value);
	}

	/**
	 * "-1" means no install has been recorded, the same value readJsonObjectForInstall refuses to
	 * store.
	 */
	public static String getIdInstall(Context context){
		if(PreferenceData.getStringPref("idInstall", context) !=null && !PreferenceData.getStringPref("idInstall", context).isEmpty()) {
			return PreferenceData.getStringPref("idInstall", context);
		}
		return "-1";
	}
	public static void setIdInstall(Context context, String value){
		PreferenceData.setStringPref("idInstall", context, value);
	}
	public static Boolean getAddToInstall(Context context){
		return PreferenceData.getBooleanPref("addtoinstalls", context);
	}
	public static void setAddToInstall(Context context, Boolean value){
		PreferenceData.setBooleanPref("addtoinstalls", context, value);
	}

	public static String getAdvertisingID(Context context){

		return PreferenceData.getStringPref("AdvertisingId", context);
	}

	public static void setAdvertisingID(Context context, String value){

		PreferenceData.setStringPref("AdvertisingId", context, value);
	}

	public static String getFlowName(Context context){

		return PreferenceData.getStringPref("flowName", context);
	}

	public static void setFlowName(Context context, String value){

		PreferenceData.setStringPref("flowName", context, value);
	}

	private static final String KEY_PACKAGE_ID = "packageId";
	private static final String KEY_DEVICE_ID = "deviceId";


	private static final String REFERRING_LINK = "~referring_link";

	/**
	 * The advertising id lookup blocks, so it must not run on the main looper. On another thread
	 * it fetches synchronously, caches and returns the fresh id. On the main thread it starts an
	 * AsyncTask and at once returns the previously cached value, which may be empty on first run.
	 */
	public static String getGoogleAdId(final Context context) {

		Looper runningLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();

		if (runningLooper!=mainLooper){
			Logcat.e("info", "GoogleAdId being read in the background");
			String adId = getPlayAdId(context);

			setAdvertisingID(context, adId);
			Logcat.e("info", "GoogleAdId read " + getAdvertisingID(context));

			return getAdvertisingID(context);
		} else {
			Logcat.e("info", "GoogleAdId being read in the foreground");


			new AsyncTask<Context, Void, String>() {

				@Override
				protected String doInBackground(Context... params) {

					String adId = getPlayAdId(params[0]);

					Logcat.e("info", "GoogleAdId read " + adId);
					setAdvertisingID(context, adId);
					return getAdvertisingID(context);
				}

				@Override
				protected void onPostExecute(String adId) {
					Logcat.e("gpsadid", "id->" + adId);
					// Stores the same id again, this time on the main thread.
					setAdvertisingID(context, adId);
				}
			}.execute(context);


			return getAdvertisingID(context);
		}
	}
	/**
	 * Reaches the advertising id client by reflection, so a missing class surfaces here as an
	 * exception rather than at class load. Any Throwable gives null.
	 */
	public static String getPlayAdId(Context context) {
		try {
			Object ai = getAdvertisingInfoObject(context);
			return (String) invokeInstanceMethod(ai, "getId", null);
		} catch (Throwable e) {

			return null;
		}
	}
	private static Object getAdvertisingInfoObject(Context context) throws Exception {
		Object result = invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class}, context);
		return result;
	}
	public static Object invokeInstanceMethod(Object instance, String methodName, Class[] paramTypes, Object... params) throws Exception {
		return invokeMethod(instance.getClass(), methodName, instance, paramTypes, params);
	}

	public static Object invokeStaticMethod(String className, String methodName, Class[] paramTypes, Object... params) throws Exception {
		Class clazz = Class.forName(className);
		return invokeMethod(clazz, methodName, null, paramTypes, params);
	}
	/**
	 * getMethod finds public methods only, inherited ones included, and throws
	 * NoSuchMethodException instead of returning null. A null paramTypes means no parameters, and
	 * instance is null for static calls.
	 */
	public static Object invokeMethod(Class clazz, String methodName, Object instance, Class[] paramTypes, Object... params) throws Exception {
		Method method = clazz.getMethod(methodName, paramTypes);
		if (method == null) {
			return null;
		}
		return method.invoke(instance, params);
	}

	/**
	 * Returns the cached package id if one is stored; otherwise it reads the id from the context
	 * and caches it. A null context with no cache gives an empty string.
	 */
	public static String getPackageName(Context context){

		String packageName = getPackageID(context);

		if(packageName !=null && !packageName.isEmpty())
			return  packageName;

		try
		{
			if(context !=null) {
				packageName = context.getPackageName();
				setPackageID(context, packageName);
				return packageName;
			}
			return "";

		}catch(Exception ex){

			Logcat.e("getPackageName error",""+ex.toString());
			return "";
		}
	}

	public static void setPackageID(Context context,String value){
		PreferenceData.setStringPref(KEY_PACKAGE_ID, context, value);
	}
	public static String getPackageID(Context context){
		return PreferenceData.getStringPref(KEY_PACKAGE_ID, context);
	}

	public static String getOsVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	public static String getModel(){
		return android.os.Build.MODEL;
	}
	public static void setDeviceID(Context context,String value)
	{
		PreferenceData.setStringPref(KEY_DEVICE_ID, context, value);
	}
	public static String getDeviceID(Context context){
		return PreferenceData.getStringPref(KEY_DEVICE_ID, context);
	}
	/**
	 * Uses the cached id first, otherwise the platform ANDROID_ID, cached on success. A null
	 * ANDROID_ID caches an empty string, which is not treated as cached, so the next call queries
	 * the platform again.
	 */
	public static String getDeviceIdFromDevice(Context context){

		String deviceID = getDeviceID(context);
		if (deviceID != null && !deviceID.isEmpty())
			return deviceID;

		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId != null && !androidId.isEmpty()){
			setDeviceID(context,androidId);
			return androidId;
		}
		else
			if(androidId == null) {
				androidId="";
				setDeviceID(context, androidId);
			}
		return androidId;
	}

	/**
	 * Posts device, campaign and deep-link details to the stored endpoint's install-callback page
	 * in the background, then passes any JSON reply to readJsonObjectForInstall on the main
	 * thread. The context is held for the whole run.
	 */
	public static class CallInstallApi extends AsyncTask<String, Integer, JSONObject> {

		Context c;

		public CallInstallApi(Context context) {
			this.c = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject postBody = new JSONObject();
			String url = "";

			try {

				url =Utility.getEndp(c)+"/API/InAppWAP/InstallCallBack/Default.aspx"+"?flowName="+ Utility.getFlowName(c);
				postBody.put("model",Utility.getModel());
				postBody.put("deviceId",Utility.getDeviceIdFromDevice(c));
				postBody.put("gpsAdid",Utility.getAdvertisingID(c));
				postBody.put("platformId", 1);
				postBody.put("osVersion", Utility.getOsVersion());
				postBody.put("packageName", Utility.getPackageName(c));
				postBody.put("appVersionCode",Utility.getAppVersionCode());
				// The preference holds the URL-encoded link, so it is decoded back before being
				// sent.
				postBody.put("referringLink", URLDecoder.decode(Utility.getReferringLink(c), "UTF-8"));
				postBody.put("deepLinkObj",Utility.getDeeplinkObject(c));
				postBody.put("typeOfBuild",getTypeOfBuild());
				postBody.put("lang", Locale.getDefault().getLanguage());

				Logcat.e(TAG, "url :"+ url);
				Logcat.e(TAG, "installJson: " + postBody.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply, possibly null, becomes the result handed to onPostExecute, which skips a
			// null one.
			JSONObject mainJson = HttpPostClient.sendHttpPost(url, postBody);

			return mainJson;
		}

		@Override
		protected void onPostExecute(JSONObject finalResult) {
			try {

				Logcat.e(TAG, "install result: " + finalResult);
				if(finalResult != null)
				{
					readJsonObjectForInstall( finalResult,c);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			super.onPostExecute(finalResult);
		}
	}

	/**
	 * Only IDInstall changes state. Any value other than -1 is stored as the install id and sets
	 * addtoinstalls, which stops setIsPremiumFromSDK from calling the install API again. A
	 * non-numeric IDInstall throws JSONException, which is ignored.
	 */
	public static void readJsonObjectForInstall(JSONObject jObject, Context context) {

		try {
			if (jObject != null) {
				String error = "", result = "";
				if (jObject.has("Error") && !jObject.isNull("Error")) {
					error = jObject.get("Error").toString();
				}
				if (jObject.has("Result") && !jObject.isNull("Result")) {
					result = jObject.get("Result").toString();
				}
				if (jObject.has("IDInstall") && !jObject.isNull("IDInstall")) {
					if(jObject.getInt("IDInstall") !=-1) {

						Logcat.e(TAG, "AddToInstall :-1");
						setIdInstall(context,jObject.get("IDInstall").toString());
						Logcat.e(TAG, "IdInstall :" + getIdInstall(context));
						setAddToInstall(context, true);
					}
				}

			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Fixed value sent as appVersionCode in both the install call and the browser link.
	 */
	public static int getAppVersionCode(){
		return 20;
	}

	/**
	 * Fixed value sent as typeOfBuild in both the install call and the browser link.
	 */
	public static int getTypeOfBuild(){
		return 1;
	}

	/**
	 * Any other number gives an empty string. The folder names match those getHiddenFilePath
	 * builds under SecretBox.
	 */
	public static String getMediaFolder(int fileType)
	{
		String mediaFolder = "";
		//1-Images, 2-Videos, 3-Audios, 4-Documents, 0-Thumbnails
		switch (fileType)
		{
			case 1:
				mediaFolder = "/Images";
				break;
			case 2:
				mediaFolder = "/Videos";
				break;
			case 3:
				mediaFolder = "/Audios";
				break;
			case 4:
				mediaFolder = "/Documents";
				break;
			case 0:
				mediaFolder = "/Thumbnails";
				break;
		}
		return mediaFolder;
	}
	//===========================================================================//
	//						Sdk work end
	//===========================================================================//

}
