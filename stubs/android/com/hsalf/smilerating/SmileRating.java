// Stand-in for the SmileRating library (not served by any registry here): five faces in a row, from
// a frown (index 0) to a broad smile (index 4), each with its name under it; tapping a face
// selects it, drawn in colour while the others stay gray.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SmileRating extends View {
    private static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF7CB342, 0xFF43A047};
    private final String[] names = {"", "", "", "", ""};
    private int selected = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNameForSmile(int smile, String name) {
        names[smile] = name;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (300 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width / 5 + width / 10, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 5f, radius = cell * 0.38f;
        paint.setTextSize(cell / 6);
        for (int i = 0; i < 5; i++) {
            float cx = cell * i + cell / 2, cy = cell / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? COLORS[i] : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(cx - radius / 3, cy - radius / 4, radius / 9, paint);
            canvas.drawCircle(cx + radius / 3, cy - radius / 4, radius / 9, paint);
            // The mouth bends from down (frown) to up (smile); the middle face has a straight one.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 10);
            float bend = (i - 2) * radius / 5, mouthY = cy + radius / 3;
            if (i == 2) {
                canvas.drawLine(cx - radius / 2, mouthY, cx + radius / 2, mouthY, paint);
            } else {
                RectF arc = new RectF(cx - radius / 2, mouthY - Math.abs(bend), cx + radius / 2, mouthY + Math.abs(bend));
                canvas.drawArc(arc, bend > 0 ? 0 : 180, 180, false, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(names[i], cx, cell + cell / 5, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            selected = Math.max(0, Math.min(4, (int) (event.getX() / (getWidth() / 5f))));
            invalidate();
        }
        return true;
    }
}

