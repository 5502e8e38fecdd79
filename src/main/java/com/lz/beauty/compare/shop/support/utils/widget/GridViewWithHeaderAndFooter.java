/*
 * GridView that shows header and footer views, each across a whole row. setAdapter wraps the given
 * adapter in Wrapper. Wrapper lays positions out as header rows, then the inner items padded to
 * full rows, then footer rows, each row being cols() cells wide. In a header or footer row, the
 * first cell holds a FullRow measured to the grid's content width and the remaining cells are
 * Filler views. Padding cells after the last item copy the height of the last item view handed
 * out.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持头部/底部视图的 GridView：每个头部/底部占一整行（首格放一个撑满整行宽度的容器，其余格为空）。
 * 头部/底部需在 setAdapter 之前添加。
 */
public class GridViewWithHeaderAndFooter extends GridView {
    /**
     * These lists hold the FullRow wrappers, not the caller's views.
     */
    private final List<View> headers = new ArrayList<View>(), footers = new ArrayList<View>();

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headers.add(new FullRow(v));
    }

    public void addFooterView(View v) {
        footers.add(new FullRow(v));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    /** 宽度取整个 GridView 的内容宽度 */
    private class FullRow extends FrameLayout {
        FullRow(View v) {
            super(v.getContext());
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            GridView g = GridViewWithHeaderAndFooter.this;
            // The content width is the grid's width minus its horizontal padding. For example, a
            // width of 1080 with 24 on each side gives an exact width of 1032. Before the grid is
            // measured the width is 0, so the incoming spec is used.
            int w = g.getMeasuredWidth() - g.getPaddingLeft() - g.getPaddingRight();
            super.onMeasure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class Wrapper extends BaseAdapter {
        private final ListAdapter inner;
        private View lastItem; // 最近给出的商品格，补位格按它的高度

        Wrapper(ListAdapter inner) {
            this.inner = inner;
        }

        /** GridView 换 adapter 时会注销自己的观察者，直接挂在 inner 上就不会留下旧的 */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        private int cols() {
            // Clamped to at least 1, so the row math below never divides by zero even when
            // getNumColumns returns less than 1.
            return Math.max(1, getNumColumns());
        }

        private int itemsEnd() { // 头部格数 + 补齐成整行的商品格数
            int c = cols();
            // For example, with 3 columns, 2 headers and 7 items: 2*3 + (7+2)/3*3 = 6 + 9 = 15, so
            // positions 15 and up are footer cells.
            return headers.size() * c + (inner.getCount() + c - 1) / c * c;
        }

        /** 商品在 inner 中的位置；头部、补位、底部返回 -1 */
        private int inner(int pos) {
            // For example, with 3 columns and 2 headers, position 6 maps to item 0. Position 13
            // maps to 7, which is past the last of 7 items, so it returns -1 for a padding cell.
            int p = pos - headers.size() * cols();
            return p >= 0 && p < inner.getCount() ? p : -1;
        }

        @Override
        public int getCount() {
            // Each footer adds one full row of cols() cells.
            return itemsEnd() + footers.size() * cols();
        }

        @Override
        public Object getItem(int pos) {
            return inner(pos) < 0 ? null : inner.getItem(inner(pos));
        }

        @Override
        public long getItemId(int pos) {
            return inner(pos) < 0 ? -1 : inner.getItemId(inner(pos));
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and padding cells cannot be tapped; isEnabled decides this for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int pos) {
            return inner(pos) >= 0 && inner.isEnabled(inner(pos));
        }

        @Override
        public int getViewTypeCount() {
            // Header, footer and padding cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which
            // AbsListView does not recycle, so that type needs no slot in this count.
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int pos) {
            return inner(pos) < 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : inner.getItemViewType(inner(pos));
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Each item view handed out is recorded, so that later padding cells can copy its
            // height.
            if (inner(pos) >= 0) return lastItem = inner.getView(inner(pos), convertView, parent);
            int c = cols();
            // A header's index is pos / c, and footers are counted from itemsEnd. Any other
            // non-item position is a padding cell in the last item row, and it uses lastItem as
            // its height reference.
            View row = pos < headers.size() * c ? headers.get(pos / c)
                    : pos >= itemsEnd() ? footers.get((pos - itemsEnd()) / c) : lastItem;
            // Only column 0 gets the real row view. For example, with 3 columns, position 4 is the
            // middle cell of header 1 and gets a Filler. A padding cell never falls in column 0,
            // so it always gets a Filler.
            return pos % c == 0 ? row : new Filler(row);
        }
    }

    /** 行内空格：高度与本行首格相同（GridView 按行末格的底边排下一行） */
    private class Filler extends View {
        /**
         * The view whose measured height this cell copies; it may be null.
         */
        private final View ref;

        Filler(View ref) {
            super(GridViewWithHeaderAndFooter.this.getContext());
            this.ref = ref;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width comes from the grid's cell spec. The height copies ref's current measured
            // height, or 0 when no ref exists, such as before any item view has been made.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), ref == null ? 0 : ref.getMeasuredHeight());
        }
    }
}
