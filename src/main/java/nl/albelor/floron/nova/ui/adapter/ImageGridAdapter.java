/*
 * Shows file-based photos as thumbnails in a grid. AddItem and AddItems decode each file at a
 * reduced size based on the screen width, turn it upright according to its EXIF orientation, and
 * append the bitmap to the item list. getView then binds that list to the picture views. Adding
 * items does not notify observers, so callers refresh the grid themselves.
 */
package nl.albelor.floron.nova.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.albelor.floron.nova.R;

public class ImageGridAdapter extends BaseAdapter {

    private final List<Item> mItems = new ArrayList<>();
    private final LayoutInflater mInflater;
    private Activity activity;

    public ImageGridAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * A first pass reads only the image size. The second pass decodes with the largest
     * power-of-two sample size that keeps both sides at or above the goal size. For example, a
     * 1080-pixel-wide screen gives a goal of 360x240. A 4000x3000 photo then doubles the scale
     * 1→2→4→8 and stops at 8, because 4000/8/2 = 250 is below 360, so the bitmap is decoded at
     * about 500x375.
     */
    private static Bitmap decodeMyFile(String pathname, int width) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathname, options);

        int goalWidth = width / 3;
        int goalHeight = (int) (goalWidth / 1.5);

        int scale = 1;
        // If the size could not be read, outWidth is negative, the loop never runs, and the scale
        // stays 1.
        while (options.outWidth / scale / 2 >= goalWidth &&
                options.outHeight / scale / 2 >= goalHeight) {
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        return BitmapFactory.decodeFile(pathname, options2);
    }

    /**
     * Returns a new bitmap turned by the given number of degrees, using filtering. The original
     * bitmap is not changed.
     */
    private static Bitmap rotate(Bitmap bitmap, int degree){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.postRotate(degree);

        Bitmap myBit = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        return myBit;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    public Bitmap getBitmap(int position) {
        return mItems.get(position).bitmap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.picture_grid_adapter_item, parent, false);
            // Stores the ImageView as a tag under its own id, so findViewById runs only once per
            // inflated row.
            convertView.setTag(R.id.picture, convertView.findViewById(R.id.picture));
        }

        ImageView picture = (ImageView) convertView.getTag(R.id.picture);
        Bitmap bmp = getItem(position).bitmap;
        picture.setImageBitmap(bmp);

        return convertView;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public void AddItem(String path) {

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        Bitmap bitmap = decodeMyFile(path, width);
        int rotate = checkRotation(path);
        if (rotate != 0)
            bitmap = rotate(bitmap, rotate);

        mItems.add(new Item(bitmap));
    }

    public void AddItems(String[] paths) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        for (String path: paths) {
            Bitmap bitmap = decodeMyFile(path, width);

            int rotate = checkRotation(path);
            if (rotate != 0)
                bitmap = rotate(bitmap, rotate);

            mItems.add(new Item(bitmap));
        }
    }

    /**
     * EXIF orientation 6 maps to 90 degrees, 8 to 270 and 3 to 180. Any other value, a missing
     * tag, or a read error gives 0, so the bitmap is left as decoded.
     */
    private int checkRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            if ("6".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                rotate = 90;
            } else if ("8".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                rotate = 270;
            } else if ("3".equalsIgnoreCase(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                rotate = 180;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Holds one decoded bitmap per grid cell.
     */
    private static class Item {
        final Bitmap bitmap;

        Item(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
