/*
 * Draws the adapter's sections in evenly spaced cells on a right-edge strip and handles touches on
 * that strip. It reads the sections again on each draw and touch. Both paths depend on the
 * indexEnabled flag and on the adapter being a SectionIndexer.
 */
package fenteza.transport.app.libs.IndexableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with an index strip down its right edge, drawn while fast scroll is enabled: the
 * sections of its adapter's SectionIndexer, and a touch on one jumps to its first row.
 */
public class IndexableListView extends ListView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float stripWidth;
    private boolean indexEnabled;
    private SectionIndexer indexer;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        stripWidth = 24 * density;
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // super is not called, so the platform's own fast scroller stays off; the flag only shows
        // or hides the strip.
        indexEnabled = enabled;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that isn't a SectionIndexer, or a null adapter, leaves no strip.
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] sections() {
        return indexEnabled && indexer != null ? indexer.getSections() : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        // With a height of 1200 and 24 sections, each cell is 50 px. Section 3 is centred at 175,
        // shifted down by half the text size toward its baseline.
        float cell = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), getWidth() - stripWidth / 2, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
        }
    }

    /**
     * The section under a touch at height y on the strip.
     */
    int sectionAt(float y, int sectionCount) {
        // With y 610, 24 sections and a height of 1200, 610*24/1200 = 12.2 gives 12. Touches above
        // or below the view clamp to 0 or 23.
        return Math.max(0, Math.min(sectionCount - 1, (int) (y * sectionCount / getHeight())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0 && event.getX() >= getWidth() - stripWidth) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                setSelection(indexer.getPositionForSection(sectionAt(event.getY(), sections.length)));
            }
            // Every touch on the strip is consumed, so the list doesn't scroll under it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
