/*
 * Stand-in for FasterAnimationsContainer (com.tigerlee.libs), which no registry serves: plays the
 * given drawable frames one after another, each for its interval, in a loop on an ImageView.
 */
package com.tigerlee.libs;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FasterAnimationsContainer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<int[]> frames = new ArrayList<>();
    private ImageView imageView;
    private int index;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (frames.isEmpty() || imageView == null) {
                return;
            }
            int[] frame = frames.get(index);
            imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(), frame[0]));
            index = (index + 1) % frames.size();
            handler.postDelayed(this, frame[1]);
        }
    };

    public static FasterAnimationsContainer getInstance(ImageView imageView) {
        FasterAnimationsContainer container = new FasterAnimationsContainer();
        container.init(imageView);
        return container;
    }

    public void init(ImageView imageView) {
        stop();
        frames.clear();
        this.imageView = imageView;
    }

    public void addAllFrames(int[] resIds, int interval) {
        for (int resId : resIds) {
            frames.add(new int[]{resId, interval});
        }
    }

    public void removeAllFrames() {
        frames.clear();
    }

    public void start() {
        stop();
        index = 0;
        nextFrame.run();
    }

    public void stop() {
        handler.removeCallbacks(nextFrame);
    }
}
