/*
 * Finds the mounted external storage volumes, picks out a removable card, reports its free space,
 * and copies files between local storage and a "nova" folder on the card through the DocumentFile
 * API. Volume roots come from getSdCardPaths, which takes each app-specific external cache dir and
 * climbs to its volume root; hasSdCard and getSdCardRootdir treat exactly two roots as primary
 * plus card. createSDCardStorageDirs prepares the folders in the tree the user granted and records
 * the outcome in "useSdcardPref", which isUsingSdCard reads. Copies back from the card open the
 * tree URI stored under "sdcardRootUri".
 */
package nl.albelor.floron.nova.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.NovaApplication;

import org.apache.commons.lang3.StringUtils;

public class SDCardStorageUtil {

    /**
     * Buffer size for both copy loops: 2 * 8192 = 16384 bytes read and written per pass.
     */
    private static final int OPTIMALDISKBLOCKSIZE = 2 * 8192;

    /**
     * Private constructor; every member is static.
     */
    private SDCardStorageUtil() { }

    /**
     * One entry per external volume, primary first; an entry can be null for a volume that is not
     * available.
     */
    public static File[] getPackagePrivateFileDirs() {
        return ContextCompat.getExternalFilesDirs(NovaApplication.getContext(), null);
    }

    public static boolean hasSdCard() {
        List<String> paths =  getSdCardPaths(true);
        // Exactly two roots (primary plus one card) count as having a card; one volume, three or
        // more volumes, or null all give false.
        return paths != null && paths.size() == 2;
    }

    public static boolean isUsingSdCard(Activity activity) {
        // Requires API 21 as well as the preference, so older devices never report card use even
        // if the preference is true.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                PreferencesUtil.getBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", false));
    }

    public static String getSdCardRootdir() {
        List<String> sdCardDirs =  getSdCardPaths(true);
        if (sdCardDirs != null &&  sdCardDirs.size() == 2) {
            // Index 1 is the card because getSdCardPaths(true) puts the primary volume at index 0.
            return sdCardDirs.get(1);
        } else {
            // fallback procedure
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Returns free space on the card in "GB", "MB" or "KB" (any other unit gives bytes), or -1
     * when hasSdCard is false.
     */
    public static long getAvailableSDCardMemorySize(String unit){
        if (hasSdCard()) {
            File path = new File(getSdCardRootdir());
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            // The long getters exist from API 18; older devices fall back to the int versions.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            // The product is in bytes: e.g. 1,000,000 available blocks of 4096 bytes =
            // 4,096,000,000 bytes, which formatSize reduces to 3 for "GB".
            return formatSize(availableBlocks * blockSize, unit);
        } else {
            return -1;
        }
    }

    /**
     * Integer division truncates, e.g. 1,572,864 bytes as "MB" gives 1, not 1.5. The unit match is
     * case-sensitive, and type must not be null since equals is called on it.
     */
    private static long formatSize(long size, String type) {
        if (type.equals("GB")) {
            return size / (1024 * 1024 * 1024);
        }
        if (type.equals("MB")) {
            return size / (1024 * 1024);
        }
        if (type.equals("KB")) {
            return size / 1024;
        }
        return size;
    }

    /**
     * Returns the root paths of the mounted external storages; the primary one is
     * always included when includeInternal is set or when it is the only one.
     */
    private static List<String> getSdCardPaths(boolean includeInternal) {
        // One app-specific cache dir per external volume, with the primary volume at index 0.
        File[] files = ContextCompat.getExternalCacheDirs(NovaApplication.getContext());
        if (files == null || files.length == 0) return null;

        // With a single volume it must be present and mounted; with several, the primary is added
        // below without a mount check.
        if (files.length == 1) {
            if (files[0] == null) return null;
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(files[0]))) {
                return null;
            }
        }

        List<String> availablePaths = new ArrayList<>();
        // Even with includeInternal false, the primary is kept when it is the only volume.
        if (includeInternal || files.length == 1) {
            availablePaths.add(getRootOfInnerSdCardFolder(files[0]));
        }

        // Secondary volumes start at index 1; null or unmounted ones are skipped, so later roots
        // shift down in the result.
        for (int i = 1; i < files.length; i++) {
            if (files[i] == null) continue;

            String st = EnvironmentCompat.getStorageState(files[i]);
            if (Environment.MEDIA_MOUNTED.equals(st)) {
                availablePaths.add(getRootOfInnerSdCardFolder(files[i]));
            }
        }
        // Callers test for null, not for an empty list.
        if(availablePaths.isEmpty()) availablePaths = null;

        return availablePaths;
    }

    /**
     * Climbs from an app-specific dir toward its volume root, stopping at the last ancestor whose
     * getTotalSpace equals the starting dir's; the first parent reporting a different total is
     * taken to lie outside the volume. A null file gives null.
     */
    private static String getRootOfInnerSdCardFolder(File file) {
        if (file == null) return null;
        final long totalSpace = file.getTotalSpace();
        while (true) {
            final File parentFile = file.getParentFile();
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace) {
                return file.getAbsolutePath();
            }
            file = parentFile;
        }
    }

    /**
     * Sets up nova/ with its five subfolders inside the granted tree, then stores the outcome in
     * "useSdcardPref": true only when every subfolder exists afterwards. The granted folder must
     * exist and its name must end the path from getSdCardRootdir; otherwise the preference is
     * cleared and false is returned.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public static boolean createSDCardStorageDirs(Activity activity, DocumentFile documentDir) {
        boolean success = false;
        String folderName = documentDir.getName();

        // Only the name is compared: with root /storage/ABCD a granted folder named ABCD passes.
        if (documentDir.exists() && StringUtils.endsWith(getSdCardRootdir(), folderName)) {
            DocumentFile novaDir;
            novaDir = documentDir.findFile("nova");
            // An existing nova folder is reused; createNovaSubdirs adds only what is missing in
            // either branch.
            if (novaDir == null) {
                novaDir = documentDir.createDirectory("nova");
                // A null result means the folder could not be created, which clears the
                // preference.
                if (novaDir != null) {
                    success = createNovaSubdirs(novaDir);

                    if (success) {
                        PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", true);
                    }
                    else {
                        PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", false);
                    }
                }
                else {
                    PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", false);
                }
            }
            else {
                success = createNovaSubdirs(novaDir);
                if (success) {
                    PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", true);
                }
                else {
                    PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", false);
                }
            }
        }
        else {
            PreferencesUtil.setBooleanPrefValue("appModusPrefs", activity, "useSdcardPref", false);
        }

        return success;
    }

    /**
     * Copies a local folder's contents into destinationFolder and stops at the first failed file;
     * a missing source counts as success. A folder whose name contains "photos" is copied one
     * level deep: each subfolder is found or created on the card and its direct files copied,
     * while plain files directly inside are passed over.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public static boolean copyFilesToSdCard(File filesDir, DocumentFile destinationFolder, Activity activity) {
        boolean success = true;

        if (!filesDir.exists()) {
            // file does not exist in local storage
            return success;
        }

        // Substring match, so a name such as "oldphotos" also takes this branch.
        if (StringUtils.contains(filesDir.getName(), "photos")) {
            // copy the photos
            File[] subdirs = filesDir.listFiles();
            for (File subfolder : subdirs) {
                if (!subfolder.isDirectory()) {
                    continue;
                }
                DocumentFile subdir = destinationFolder.findFile(subfolder.getName());
                if (subdir == null) {
                    subdir = destinationFolder.createDirectory(subfolder.getName());
                }
                File[] files = subfolder.listFiles();
                for (File file : files) {
                    // A null name keeps each source file's own name.
                    success = copySingleFileToSdCard(file, subdir, null, activity);
                    if (!success) {
                        return success;
                    }
                }
            }
        }
        else {
            // copy anything
            File[] files = filesDir.listFiles();
            // Other folders hand each top-level entry straight to copySingleFileToSdCard.
            for (File file : files) {
                success = copySingleFileToSdCard(file, destinationFolder, null, activity);
                if (!success) {
                    return success;
                }
            }
        }

        return success;
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private static String mime(String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        if (ext != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return null;
    }

    /**
     * Copies one local file into destinationDir under name, or the source's own name when name is
     * null. Returns false up front if the folder is not writable or the source is missing,
     * otherwise false on any open, read, write or close error.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public static boolean copySingleFileToSdCard(File sourceFile, DocumentFile destinationDir, String name, Context appContext) {
        FileInputStream fis = null;
        OutputStream fos = null;
        boolean success = true;

        if (!destinationDir.canWrite() || !sourceFile.exists()) {
            return false;
        }

        String sourceFileName = name != null ? name : sourceFile.getName();
        // The URI form gives getFileExtensionFromUrl a URL-style string to parse.
        String mimeType = mime(sourceFile.toURI().toString());
        DocumentFile destinationFile = destinationDir.findFile(sourceFileName);
        // Any existing document of that name is removed so the new one replaces it.
        if (destinationFile != null && destinationFile.exists()) {
            destinationFile.delete();
        }

        destinationFile = destinationDir.createFile(mimeType, sourceFileName);
        try {
            fis = new FileInputStream(sourceFile);
            fos =  appContext.getContentResolver().openOutputStream(destinationFile.getUri());

            int bytesReturned = -1;
            byte [] buf = new byte[OPTIMALDISKBLOCKSIZE];
            // Reads up to 16384 bytes per pass until read returns -1 at end of file, writing only
            // the bytes actually read.
            while ((bytesReturned = fis.read(buf)) != -1) {
                fos.write(buf, 0, bytesReturned);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            // A failed close also marks the copy as failed.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    /**
     * Copies nova/destinationDir/sourceFileName from the card tree stored under "sdcardRootUri" to
     * folder + destinationFileName below the primary external storage root. Here destinationDir
     * names the folder on the card. The two strings are joined with no separator, so folder needs
     * its trailing slash, e.g. "maps/" + "a.map". Returns false if any level on the card is
     * missing or the file is unreadable.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public static boolean copySingleFileFromSdCard(Activity activity, String destinationDir, String sourceFileName, String folder, String destinationFileName) {
        OutputStream fos = null;
        boolean success = true;
        DocumentFile novaDir = DocumentFile.fromTreeUri(activity, Uri.parse(PreferencesUtil.getStringPrefValue("appModusPrefs", activity, "sdcardRootUri", "")))
                .findFile("nova");
        DocumentFile sdSourceFolder = novaDir != null ? novaDir.findFile(destinationDir) : null;
        DocumentFile sdSourceFile = sdSourceFolder != null ? sdSourceFolder.findFile(sourceFileName) : null;
        File localTargetFile = new File(Environment.getExternalStorageDirectory(), folder + destinationFileName);

        if (sdSourceFile == null || !sdSourceFile.canRead()) {
            return false;
        }

        InputStream fis = null;
        try {
            fis = activity.getContentResolver().openInputStream(sdSourceFile.getUri());
            fos = new FileOutputStream(localTargetFile);

            int bytesReturned = -1;
            byte [] buf = new byte[OPTIMALDISKBLOCKSIZE];
            // Same 16384-byte chunked loop as copySingleFileToSdCard, in the other direction.
            while ((bytesReturned = fis.read(buf)) != -1) {
                fos.write(buf, 0, bytesReturned);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }

        return success;
    }

    /**
     * Creates whichever of backups, maps, photos, uploads and logs is absent, then looks all five
     * up again; true only if every one now exists, so a failed createDirectory shows up through
     * the second lookup.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private static boolean createNovaSubdirs(DocumentFile novaDir) {
        boolean success;

        // create the backups subdir
        if (novaDir.findFile("backups") == null) {
            novaDir.createDirectory("backups");
        }
        // create the maps subdir
        if (novaDir.findFile("maps") == null) {
            novaDir.createDirectory("maps");
        }
        // create the photos subdir
        if (novaDir.findFile("photos") == null) {
            novaDir.createDirectory("photos");
        }
        // create the uploads subdir
        if (novaDir.findFile("uploads") == null) {
            novaDir.createDirectory("uploads");
        }
        // create the logs subdir
        if (novaDir.findFile("logs") == null) {
            novaDir.createDirectory("logs");
        }

        if (novaDir.findFile("backups") == null ||
                novaDir.findFile("maps") == null ||
                novaDir.findFile("photos") == null ||
                novaDir.findFile("uploads") == null ||
                novaDir.findFile("logs") == null) {
            success = false;
        }
        else {
            success = true;
        }

        return success;
    }

}
