/*
 * Answers the picker's image requests by loading each path as a local file with Glide, tied to the
 * activity.
 */
package me.alnerix.imaging;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Loads the image picker's thumbnails and previews with Glide.
 */
public class PickerImageLoader implements ImageLoader {

    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Thumbnails are decoded at the requested size and cropped to fill it.
        Glide.with(activity).load(new File(path)).override(width, height).centerCrop().into(imageView);
    }

    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Previews keep the whole image: the size is bounded and nothing is cropped.
        Glide.with(activity).load(new File(path)).override(width, height).into(imageView);
    }

    public void clearMemoryCache() {
    }
}
