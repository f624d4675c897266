package nl.albelor.floron.nova.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.ContextCompat;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a storage access framework tree uri (as stored in sdcardRootUri) into a file path.
 */
public class StorageAccessFrameworkFileUtil {

    private StorageAccessFrameworkFileUtil() { }

    /**
     * A tree id has the form "volume:path"; the volume "primary" is the device storage, any other
     * volume is found among the app's external files dirs, e.g. /storage/1A2B-3C4D/Android/...
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context context) {
        String[] volumeEnPad = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volumePad = "/storage/" + volumeEnPad[0];
        if (StringUtils.equalsIgnoreCase(volumeEnPad[0], "primary")) {
            volumePad = Environment.getExternalStorageDirectory().getPath();
        } else {
            for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
                if (dir != null && dir.getPath().contains("/" + volumeEnPad[0] + "/")) {
                    volumePad = StringUtils.substringBefore(dir.getPath(), "/Android/");
                }
            }
        }
        String pad = volumeEnPad.length > 1 ? volumeEnPad[1] : "";
        return StringUtils.removeEnd(pad.isEmpty() ? volumePad : volumePad + File.separator + pad, File.separator);
    }
}
