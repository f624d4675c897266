package nl.albelor.floron.nova.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nl.albelor.floron.nova.constants.AppConstants;

/**
 * File and folder helpers. Folder paths are on external storage and end with "/".
 */
public class FileUtils {

	public static void copyFileUsingStream(File source, File dest) throws IOException {
		try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		}
	}

	public static void copyFile(File source, File dest) throws IOException {
		copyFileUsingStream(source, dest);
	}

	public static boolean rename(File from, File to) {
		return from.renameTo(to);
	}

	/**
	 * Creates the folder, relPath being like "/CACHEDIR.NOVA/", and returns its full path.
	 */
	public static String makeSingleDir(String relPath) {
		String path = Environment.getExternalStorageDirectory() + relPath;
		new File(path).mkdirs();
		return path;
	}

	public static String getCacheDir() {
		return makeSingleDir(AppConstants.CACHEDIR);
	}

	public static String getUploadsDir() {
		return makeSingleDir(AppConstants.NOVA_UPLOADDIR);
	}

	public static String getBackupDir() {
		return Environment.getExternalStorageDirectory() + AppConstants.NOVA_BACKUPDIR;
	}

	public static String makeBackupDir() {
		return makeSingleDir(AppConstants.NOVA_BACKUPDIR);
	}

	public static String makeDebugDir() {
		return makeSingleDir(AppConstants.NOVA_DEBUGDIR);
	}

	public static void deleteRecursively(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Removes the camera's temporary files (novatmp….jpg) left in the public Pictures folder.
	 */
	public static void deleteLostAndFoundTempPictureFilesInFolder() {
		deleteFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "novatmp", ".jpg");
	}

	/**
	 * Removes resized photos and upload XML files left in the app's internal files folder.
	 */
	public static void deleteLostAndFoundFilesInInternaFolder(Activity activity) {
		deleteFiles(activity.getFilesDir(), "", ".jpg");
		deleteFiles(activity.getFilesDir(), "", ".xml");
	}

	private static void deleteFiles(File dir, String prefix, String suffix) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
					file.delete();
				}
			}
		}
	}

	public static boolean isDeveloper(Activity activity) {
		return UserUtil.isSuperuser(activity);
	}

	/**
	 * A JPEG file starts with the bytes FF D8; an unreadable file is no JPEG.
	 */
	public static boolean isJPEG(String path) {
		try (InputStream is = new FileInputStream(path)) {
			return is.read() == 0xFF && is.read() == 0xD8;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean isJPEG(String path, MonitorUtil monitorUtil) {
		boolean jpeg = isJPEG(path);
		monitorUtil.writeLine("JPEG-controle " + path + ": " + jpeg);
		return jpeg;
	}

	/**
	 * The file path of a MediaStore content URI, or null.
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		return getDataColumn(activity, uri, null, null);
	}

	/**
	 * The file path of a documents URI, looked up in MediaStore by the image id after the ':'.
	 */
	public static String getRealPathFromURI2(Activity activity, Uri uri) {
		if (!DocumentsContract.isDocumentUri(activity, uri)) {
			return getRealPathFromURI(activity, uri);
		}
		String id = DocumentsContract.getDocumentId(uri);
		return getDataColumn(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "= ?",
				new String[]{id.substring(id.indexOf(':') + 1)});
	}

	private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * For the developer only: copies the databases to the debug folder, where they can be read
	 * without root.
	 */
	public static void doBackup(Activity activity) {
		if (isDeveloper(activity)) {
			String debugDir = makeDebugDir();
			for (String db : new String[]{AppConstants.OBSDB, "stam.db", "gpstrack.db"}) {
				File src = activity.getDatabasePath(db);
				if (src.exists()) {
					try {
						copyFileUsingStream(src, new File(debugDir + db));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The number of files in dir whose name ends with suffix.
	 */
	public int fileCounter(String suffix, File dir) {
		int aantal = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(suffix)) {
					aantal++;
				}
			}
		}
		return aantal;
	}
}
