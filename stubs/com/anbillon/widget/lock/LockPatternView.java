/*
 * Stand-in for the com.anbillon.widget.lock pattern widget (not served by the registries here):
 * the members the app calls, drawing from the attrs of that library's R in src/main.
 */
package com.anbillon.widget.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of sideNodeCount x sideNodeCount nodes (3 by default) that the user joins with one
 * stroke. Lifting the finger reports the joined nodes in order, each as its number counted from 1
 * row by row, to the OnPatternCompleteListener; with autoClear on, the pattern is then cleared.
 */
public class LockPatternView extends View {

    public interface OnPatternCompleteListener {
        void onPatternComplete(String pattern);
    }

    private final int sideNodeCount;
    private final float nodeSize;
    private final float nodeAreaExpand;
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nodeOnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private boolean autoClear;
    private OnPatternCompleteListener listener;
    private float fingerX, fingerY;
    private boolean drawing;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
        sideNodeCount = a.getInt(R.styleable.LockPatternView_sideNodeCount, 3);
        nodeSize = a.getDimension(R.styleable.LockPatternView_nodeSize, 24 * density);
        nodeAreaExpand = a.getDimension(R.styleable.LockPatternView_nodeAreaExpand, 16 * density);
        outerPaint.setColor(a.getColor(R.styleable.LockPatternView_colorOutter, Color.GRAY));
        innerPaint.setColor(a.getColor(R.styleable.LockPatternView_colorInner, Color.WHITE));
        nodeOnPaint.setColor(a.getColor(R.styleable.LockPatternView_colorNodeOn, Color.rgb(0xFF, 0x6F, 0x00)));
        linePaint.setColor(a.getColor(R.styleable.LockPatternView_lineColor, Color.rgb(0x1E, 0x88, 0xE5)));
        linePaint.setStrokeWidth(a.getDimension(R.styleable.LockPatternView_lineWidth, 4 * density));
        autoClear = a.getBoolean(R.styleable.LockPatternView_autoClear, true);
        a.recycle();
    }

    public void setAutoClear(boolean autoClear) {
        this.autoClear = autoClear;
    }

    public void setOnPatternCompleteListener(OnPatternCompleteListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        drawing = false;
        invalidate();
    }

    private float centerX(int node) {
        return (node % sideNodeCount + 0.5f) * getWidth() / sideNodeCount;
    }

    private float centerY(int node) {
        return (node / sideNodeCount + 0.5f) * getHeight() / sideNodeCount;
    }

    private int nodeAt(float x, float y) {
        float reach = nodeSize / 2 + nodeAreaExpand;
        for (int node = 0; node < sideNodeCount * sideNodeCount; node++) {
            if (Math.hypot(x - centerX(node), y - centerY(node)) <= reach) {
                return node;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                // fall through: the first touch may already be on a node
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(fingerX, fingerY);
                if (node >= 0 && !pattern.contains(node)) {
                    pattern.add(node);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    StringBuilder result = new StringBuilder();
                    for (int joined : pattern) {
                        result.append(joined + 1);
                    }
                    if (listener != null) {
                        listener.onPatternComplete(result.toString());
                    }
                    if (autoClear) {
                        clearPattern();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)),
                    centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int node = 0; node < sideNodeCount * sideNodeCount; node++) {
            canvas.drawCircle(centerX(node), centerY(node), nodeSize / 2, outerPaint);
            canvas.drawCircle(centerX(node), centerY(node), nodeSize / 4,
                    pattern.contains(node) ? nodeOnPaint : innerPaint);
        }
    }
}
