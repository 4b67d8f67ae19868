/*
 * Adds space between RecyclerView items and draws a horizontal divider under the children, built
 * from separate left, middle and right drawable pieces. getItemOffsets gives every item except
 * adapter position 0 an 18 dp top gap and bottom room equal to the middle drawable's height.
 * onDraw walks the visible children from index 1, picks a piece for each by its column and, on the
 * last child, fills the rest of a row cut short so the line reaches the right edge.
 */
package masterpiece.classic.book.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.util.DimensionUtils;

/**
 * 用于RecyclerView的Item间间隔线绘制
 */
public final class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Piece drawn under the first column, stretched from the parent's left padding edge.
     */
    private Drawable leftDrawable;
    private Drawable middleDrawable;
    /**
     * Piece drawn under the last column, stretched to the parent's right padding edge.
     */
    private Drawable rightDrawable;
    /**
     * Used only to turn dp values into pixels.
     */
    private Context context;

    public ItemDividerDecoration(Context context, Drawable leftDrawable, Drawable middleDrawable, Drawable rightDrawable) {
        super();
        this.context = context;
        this.leftDrawable = leftDrawable;
        this.middleDrawable = middleDrawable;
        this.rightDrawable = rightDrawable;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Without a layout manager the item gets no extra offsets.
        if (parent.getLayoutManager() == null) {
            return;
        }

        // Adapter position, not child index, decides which item is left without a gap.
        int itemPosition = parent.getChildAdapterPosition(view);
        // 通过控制边界，来给Item间添加间隙
        if (itemPosition != 0) {
            // 上下左右边界间距   第一个不需要
            outRect.set(0, DimensionUtils.dpToPx(context, 18), 0, middleDrawable.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // With fewer than two children only the first is present, and it gets no divider.
        if (parent.getChildCount() < 2) {
            return;
        }

        for (int i = 1; i < parent.getChildCount(); i++) {
            final View view = parent.getChildAt(i);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            // The line starts the same 18 dp above the child's bottom that getItemOffsets reserves
            // as the gap, and is one middle-drawable height tall.
            final int top = view.getBottom() - DimensionUtils.dpToPx(context, 18);
            final int bottom = top + middleDrawable.getIntrinsicHeight();

            // Children after the first sit three to a row; each column draws its own segment of the line
            int mode = i % 3;
            if (mode == 1) {
                leftDrawable.setBounds(new Rect(left, top, view.getRight(), bottom));
                leftDrawable.draw(c);
            } else if (mode == 2) {
                middleDrawable.setBounds(new Rect(view.getLeft(), top, view.getRight(), bottom));
                middleDrawable.draw(c);
            } else {
                rightDrawable.setBounds(new Rect(view.getLeft(), top, right, bottom));
                rightDrawable.draw(c);
            }

            // 补全缺口区域
            if (i == parent.getChildCount() - 1) {
                if (mode == 1) {
                    middleDrawable.setBounds(new Rect(view.getRight(), top, view.getRight() + view.getWidth(), bottom));
                    middleDrawable.draw(c);
                    rightDrawable.setBounds(new Rect(view.getRight() + view.getWidth(), top, right, bottom));
                    rightDrawable.draw(c);
                } else if (mode == 2) {
                    rightDrawable.setBounds(new Rect(view.getRight(), top, right, bottom));
                    rightDrawable.draw(c);
                }
            }

        }

    }

}
