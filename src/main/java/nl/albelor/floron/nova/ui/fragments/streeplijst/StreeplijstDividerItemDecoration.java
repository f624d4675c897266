/*
 * Puts a line under each row of the tally list except the last. getItemOffsets reserves the
 * divider's intrinsic height below a row, and onDraw paints the drawable into that gap. Both
 * decide which row is last from the adapter's item count, so the gap and the line match.
 */
package nl.albelor.floron.nova.ui.fragments.streeplijst;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tekent de divider onder elke rij van de streeplijst, behalve onder de laatste.
 */
class StreeplijstDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    StreeplijstDividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With zero or one item, no row gets the offset.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= state.getItemCount() - 1) {
                continue;
            }
            // Drawn below the row's bottom margin, in the space reserved by getItemOffsets,
            // spanning the width inside the parent's padding.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
