/*
 * Spaces the items of a RecyclerView list and can paint dividers in the reserved space. The
 * constructor takes the drawable from the theme's listDivider attribute and checks the
 * orientation; getItemOffsets then reserves room around each item, and onDraw paints only once
 * setDrawEnabled(true) has been called. Spacing comes from dividerSize when it is nonzero, else
 * from the inset fields.
 */
package bn.gov.egnc.jpke_smartconsumer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int insetTop;
    private int insetBottom;
    private int insetStart;
    private int insetEnd;

    /**
     * One attribute, so the theme's divider drawable sits at index 0 of the TypedArray.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;
    private int dividerSize;

    /**
     * Off by default: getItemOffsets still reserves space, but onDraw paints nothing until
     * setDrawEnabled(true).
     */
    private boolean drawEnabled = false;

    public DividerItemDecoration(Context context, int orientation, int dividerSize) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.divider = a.getDrawable(0);
        this.dividerSize = dividerSize;
        // Returns the pooled TypedArray; it must come after getDrawable, which reads from it.
        a.recycle();
        // An orientation other than the two LinearLayoutManager constants makes construction throw
        // IllegalArgumentException.
        setOrientation(orientation);
    }

    /**
     * Bars span the parent's height inside its padding; only children currently attached are
     * visited, not every adapter item.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Each bar starts at the child's bottom plus its bottom margin, is the drawable's intrinsic
     * height tall and spans the padded width.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Read on each onDraw call, so the change shows on the list's next redraw.
     */
    public void setDrawEnabled(boolean enabled){
        this.drawEnabled = enabled;
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Starts from a zero top so that only the first item, handled below, gets a top
            // offset.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            // With dividerSize 8 every item gets 8 on left, right and bottom and the first also 8
            // on top, so neighbours sit 8 apart inside an 8 border; with 0 the inset fields are
            // used instead.
            if (dividerSize != 0) {
                outRect.left = dividerSize;
                outRect.right = dividerSize;
                outRect.bottom = dividerSize;
            } else {
                outRect.left = insetStart;
                outRect.right = insetEnd;
                outRect.bottom = insetBottom;
            }
            // The top offset is set only for the view at adapter position 0; otherwise it stays 0.
            if (parent.getChildAdapterPosition(view) != 0)
                return;
            outRect.top = dividerSize != 0 ? dividerSize : insetTop;
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Mirror of the vertical case: right is the trailing edge, and only the first item
            // gets a left offset.
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            if (dividerSize != 0) {
                outRect.top = dividerSize;
                outRect.right = dividerSize;
                outRect.bottom = dividerSize;
            } else {
                outRect.top = insetTop;
                outRect.right = insetEnd;
                outRect.bottom = insetBottom;
            }
            if (parent.getChildAdapterPosition(view) != 0)
                return;
            outRect.left = dividerSize != 0 ? dividerSize : insetStart;
        } else {
            if (dividerSize != 0) {
                outRect.left = dividerSize;
                outRect.right = dividerSize;
                outRect.bottom = dividerSize;
            } else {
                outRect.left = insetStart;
                outRect.right = insetEnd;
                outRect.bottom = insetBottom;
            }
            if (parent.getChildAdapterPosition(view) != 0)
                return;
            outRect.top = dividerSize != 0 ? dividerSize : insetTop;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawEnabled) {
            // A vertical list stacks rows, so it needs horizontal bars between them; any other
            // orientation calls drawVertical.
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
        }
    }

}
