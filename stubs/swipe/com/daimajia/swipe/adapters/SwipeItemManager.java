// Stand-in for the swipe-layout library (not served by any registry): remembers the open rows of a
// RecyclerSwipeAdapter; in Single mode opening one row closes the others.
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemManager {

    private final RecyclerSwipeAdapter<?> adapter;
    private Attributes.Mode mode = Attributes.Mode.Single;
    private final Set<Integer> openPositions = new HashSet<>();
    // the shown layouts with the position each is bound to
    private final Map<SwipeLayout, Integer> shownLayouts = new WeakHashMap<>();
    private final Set<SwipeLayout> watchedLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
    }

    /** Called at the end of onBindViewHolder: a reused row shows closed unless its position is open. */
    public void bindView(View view, int position) {
        final SwipeLayout swipeLayout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (watchedLayouts.add(swipeLayout)) {
            swipeLayout.addSwipeListener(new OpenStateListener());
        }
        shownLayouts.put(swipeLayout, position);
        // Only a row whose position is not open gets closed here, so a reused row bound to an open
        // position keeps whatever state it had. The library instead re-opens such a row without
        // animation when it is laid out.
        if (!openPositions.contains(position)) {
            swipeLayout.close(false);
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new HashSet<>(shownLayouts.keySet())) {
            layout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    private class OpenStateListener implements SwipeLayout.SwipeListener {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Single) {
                for (SwipeLayout other : new HashSet<>(shownLayouts.keySet())) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Integer position = shownLayouts.get(layout);
            if (position != null) {
                openPositions.add(position);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(shownLayouts.get(layout));
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }
}
