/*
 * Builds a new Universal Image Loader options object on every call. The three display variants
 * share one setup that also honours EXIF orientation, while the download variant leaves out the
 * memory cache.
 */
package com.zennovan.locker.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Image-loader options: all of them cache in memory and on disk, so a loaded picture can be read
 * back from the disk cache.
 */
public class DisplayOptions {

    private static DisplayImageOptions cached() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    public static DisplayImageOptions getImageOptions() {
        return cached();
    }

    public static DisplayImageOptions getOptions() {
        return cached();
    }

    public static DisplayImageOptions getPreviewOptions() {
        return cached();
    }

    public static DisplayImageOptions getDownloadOptions() {
        // Full-size downloads stay out of memory but are still written to disk, where a caller can
        // find the file after loading.
        return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    }
}
