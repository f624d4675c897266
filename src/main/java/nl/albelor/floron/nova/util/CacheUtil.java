package nl.albelor.floron.nova.util;

import android.content.Context;

import java.io.File;

import nl.albelor.floron.nova.constants.AppConstants;

public class CacheUtil {
	
	/**
	 * Checks the size of the cache directory. When the cache exceeds a 100 MB, the filesize is returned in MB.
	 * When the cache is smaller than 100 MB, it returns 0.
	 * When an error occurs while retrieving or deleting the cache directory, -1 is returned
	 * 
	 * @param context
	 * @return freed cache size in MB
	 */
	public static int checkCache(Context context) {
		try {
			// find the dir to delete cache folder
			File cacheDir = context.getCacheDir();
			int cacheSize = (int) (getFolderSize(cacheDir)/(1024 * 1024));
			if(cacheSize > AppConstants.MAX_CACHE_SIZE) {					
				// Delete the cache directory
				deleteCacheDir(cacheDir);
				return cacheSize;
			}
			return 0;
		} catch (Exception e) {}
		return -1;
	}

	private static boolean deleteCacheDir(File directory) {
		if (directory != null && directory.isDirectory()) {
			String[] children = directory.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteCacheDir(new File(directory, children[i]));
				if (!success) {
					return false;
				}
			}
			return directory.delete();
		} else if(directory!= null && directory.isFile()){
			return directory.delete();
		} else {
			return false;
		}
	}
	
	private static long getFolderSize(File directory) {
	    long length = 0;
	    for (File file : directory.listFiles()) {
	        if (file.isFile())
	            length += file.length();
	        else
	            length += getFolderSize(file);
	    }
	    return length;
	}
	 
}
