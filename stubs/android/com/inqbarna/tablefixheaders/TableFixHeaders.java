// Stand-in for the TableFixHeaders library (not served by any registry here): a table filled from a
// BaseTableAdapter. The header row (-1) stays at the top and the header column (-1) at the left
// while the cells scroll under them by dragging, when the table is larger than the view.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter adapter;
    /** cells[row + 1][column + 1], built from the adapter, and their view types. */
    private View[][] cells = new View[0][0];
    private int[][] types = new int[0][0];
    private int scrollXPos, scrollYPos;
    private float lastX, lastY;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildCells();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        cells = new View[0][0];
        if (adapter != null) adapter.registerDataSetObserver(observer);
        buildCells();
    }

    /** Asks the adapter for every cell again, handing each old view back for reuse. */
    private void buildCells() {
        View[][] old = cells;
        int[][] oldTypes = types;
        removeAllViews();
        if (adapter == null) {
            cells = new View[0][0];
            requestLayout();
            return;
        }
        // Every cell gets a view at once, unlike TableFixHeaders, which makes views only for
        // visible cells and recycles them by view type.
        int rows = adapter.getRowCount() + 1, columns = adapter.getColumnCount() + 1;
        cells = new View[rows][columns];
        types = new int[rows][columns];
        // Cells first, then the header column, the header row and the corner, so the headers are
        // drawn over the cells scrolling under them.
        for (int pass = 0; pass < 4; pass++) {
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    int kind = (r == 0 ? 2 : 0) + (c == 0 ? 1 : 0);
                    if (kind != pass) continue;
                    types[r][c] = adapter.getItemViewType(r - 1, c - 1);
                    boolean reusable = r < old.length && c < old[r].length && oldTypes[r][c] == types[r][c];
                    View cell = adapter.getView(r - 1, c - 1, reusable ? old[r][c] : null, this);
                    cells[r][c] = cell;
                    addView(cell);
                }
            }
        }
        requestLayout();
    }

    private int totalWidth() {
        int sum = 0;
        for (int c = -1; adapter != null && c < adapter.getColumnCount(); c++) sum += adapter.getWidth(c);
        return sum;
    }

    private int totalHeight() {
        int sum = 0;
        for (int r = -1; adapter != null && r < adapter.getRowCount(); r++) sum += adapter.getHeight(r);
        return sum;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                cells[r][c].measure(MeasureSpec.makeMeasureSpec(adapter.getWidth(c - 1), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(adapter.getHeight(r - 1), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(resolveSize(totalWidth(), widthMeasureSpec), resolveSize(totalHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        moveCells(0, 0);
    }

    /** Moves the cells by (dx, dy), kept within the table's size, and lays them out again. */
    private void moveCells(float dx, float dy) {
        scrollXPos = (int) Math.max(0, Math.min(scrollXPos + dx, totalWidth() - getWidth()));
        scrollYPos = (int) Math.max(0, Math.min(scrollYPos + dy, totalHeight() - getHeight()));
        int top = 0;
        for (int r = 0; r < cells.length; r++) {
            int height = adapter.getHeight(r - 1);
            int y = r == 0 ? 0 : top - scrollYPos;
            int left = 0;
            for (int c = 0; c < cells[r].length; c++) {
                int width = adapter.getWidth(c - 1);
                int x = c == 0 ? 0 : left - scrollXPos;
                cells[r][c].layout(x, y, x + width, y + height);
                left += width;
            }
            top += height;
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.max(Math.abs(event.getX() - lastX), Math.abs(event.getY() - lastY)) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging scrolls; the fling of TableFixHeaders is not done here.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveCells(lastX - event.getX(), lastY - event.getY());
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
