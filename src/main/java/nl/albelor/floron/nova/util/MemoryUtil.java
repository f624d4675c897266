/*
 * Reports free and total space of the internal data partition and of primary external storage,
 * each computed through StatFs as block count times block size. On API 18 and later the
 * long-valued StatFs getters are used, on older releases the int-valued ones. Internal figures
 * come back either as text from formatSize(long) or as whole megabytes. External figures come back
 * as numbers in a requested unit, or ERROR when external storage is not mounted. All divisions are
 * integer divisions, so results are rounded down.
 */
package nl.albelor.floron.nova.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryUtil {

    /**
     * Returned by both external-storage methods when the storage state is not MEDIA_MOUNTED, so
     * callers must test for -1 before using the value as a size.
     */
    private static long ERROR = -1;

    /**
     * Helper function to check if external memory is available.
     */
    private static boolean externalMemoryAvailable() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount
        // (MEDIA_MOUNTED_READ_ONLY) is treated as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the available internal memory size
     *
     * @return Available internal memory size
     */
    public static String getAvailableInternalMemorySize() {
        long blockSizeBytes, availableBlocks;

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            if (Build.VERSION.SDK_INT >= 18) {
                blockSizeBytes = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSizeBytes = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
        } else {
            blockSizeBytes = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // Example: 262,144 available blocks of 4,096 bytes make 1,073,741,824 bytes, which
        // formatSize turns into "1.024MB".
        return formatSize(availableBlocks * blockSizeBytes);
    }

    /**
     * Get the available internal memory size
     *
     * @return Available internal memory size
     */
    public static long getAvailableInternalMemorySizeInMBs() {
        long blockSize, availableBlocks;

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        // This divides by 1024 twice, so the result is in megabytes:
        // 2,097,152 free bytes give 2.
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    /**
     * Get the total internal memory size
     *
     * @return Total internal memory size
     */
    public static String getTotalInternalMemorySize() {
        long blockSizeBytes, totalBlocks;

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= 18) {
            blockSizeBytes = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSizeBytes = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        return formatSize(totalBlocks * blockSizeBytes);
    }

    /**
     * Get the available external memory size
     *
     * @return Available external memory size
     */
    public static long getAvailableExternalMemorySize(String eenheid) {
        if (externalMemoryAvailable()) {
            long blockSizeBytes, availableBlocks;

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                blockSizeBytes = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSizeBytes = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            return formatSize(availableBlocks * blockSizeBytes, eenheid);
        } else {
            return ERROR;
        }
    }

    /**
     * Get the total external memory size
     *
     * @return Total external memory size
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            long blockSizeBytes, totalBlocks;

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                blockSizeBytes = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
            } else {
                blockSizeBytes = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
            }

            // The total is always given in whole megabytes, whatever its size.
            return formatSize(totalBlocks * blockSizeBytes, "MB");
        } else {
            return ERROR;
        }
    }

    /**
     * Convert to MB, KB
     *
     * @param size       -
     * @param eenheid -
     * @return formatted size
     */
    private static long formatSize(long size, String eenheid) {
        if (eenheid.equals("MB"))
            size = (size / 1024) / 1024;
        else if (eenheid.equals("KB"))
            size = size / 1024;

        return size;
    }

    /**
     * Formatting
     *
     * @param size -
     * @return formatted size
     */
    private static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;

            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuilder = new StringBuilder(Long.toString(size));
        // Dots are inserted from right to left, so each insert shifts only digits that are already
        // grouped and the next offset stays correct; the loop stops at offset 0, so "123" gets no
        // leading dot.
        int commaOffset = resultBuilder.length() - 3;
        while (commaOffset > 0) {
            resultBuilder.insert(commaOffset, '.');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuilder.append(suffix);
        }

        return resultBuilder.toString();
    }


}
