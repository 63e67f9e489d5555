/*
 * Builds a small preview bitmap: a micro video frame for paths containing .mp4 or .3gp, a
 * 1/16-scale decode for paths containing .jpg, and null otherwise.
 */
package com.dorridex.generali.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class ThumbnailLoader {
    public static Bitmap createThumbnail(String path) {
        if (path != null) {
            if (path.contains(".mp4") || path.contains(".3gp")) {
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            } else if (path.contains(".jpg")) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Each side shrinks by a factor of 16, so a 4000x3200 photo decodes to
                    // 250x200.
                    options.inSampleSize = 16;
                    Bitmap thumb = BitmapFactory.decodeFile(path, options);
                    return thumb;
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        }
        return null;
    }
}
