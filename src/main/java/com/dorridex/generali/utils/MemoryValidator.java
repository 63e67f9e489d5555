/*
 * Reports whether the data partition has more free space than a required megabyte count.
 * getAvailableMegabytes multiplies free blocks by block size, using the long variants of StatFs
 * from API 18, and returns -1 if the query throws. hasEnoughSpace answers true for -1, and
 * otherwise needs strictly more space than the requirement.
 */
package com.dorridex.generali.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dorridex.generali.EvidensFramework;

import java.io.File;

public class MemoryValidator {

    private static long getAvailableMegabytes() {
        try {
            final File path = Environment.getDataDirectory();
            final StatFs stat = new StatFs(path.getPath());

            final long blockSize;
            final long availableBlocks;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocksLong();
                blockSize = stat.getBlockSizeLong();
            } else {
                availableBlocks = stat.getAvailableBlocks();
                blockSize = stat.getBlockSize();
            }

            // Integer division rounds down: 1,000 free blocks of 4,096 bytes are 4,096,000 bytes,
            // reported as 3.
            return (availableBlocks * blockSize) / (1024 * 1024);
        } catch (Exception ex) {
            EvidensFramework.logger.logEvent(null, "MemoryValidator: addInvestigator", null, "Error");
        }

        return -1;
    }

    public static boolean hasEnoughSpace(long requiredMbytes) {
        final long availableMbytes = getAvailableMegabytes();
        if (availableMbytes == -1 || availableMbytes > requiredMbytes) {
            return true;
        } else {
            return false;
        }
    }
}
