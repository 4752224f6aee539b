/*
 * Draws thin translucent gray separators over a GridView after its normal drawing. Horizontal
 * lines sit at the bottom of each row's first child, except for the last row, and vertical lines
 * sit at the right edge of each first-row child, except for the last column.
 */
package com.mediatek.camera.ui.prize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class SettingGridView  extends GridView{

    private Paint borderPaint;

    public SettingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        borderPaint=new Paint();
        borderPaint.setColor(0x90a0a0a0);
        borderPaint.setStrokeWidth(0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int columns = getNumColumns();
        if(columns < 1)return;
        int rows;
        int cCount = this.getChildCount();
        if(cCount <= 0)return;
        // The row count is rounded up, so 7 children in 3 columns gives 3 rows.
        if(cCount % columns == 0){
            rows = cCount / columns;
        }else{
            rows = (cCount / columns) + 1;
        }

        //Draw the horizontal border
        View cellBorder;
        float y;
        if(rows >= 2) {
            for (int i = 0; i < rows - 1; i++) {
                // Child index columns*i is the first cell of row i among the children currently
                // attached.
                cellBorder = this.getChildAt(columns * i);
                y = cellBorder.getBottom();
                canvas.drawLine(0, y, this.getRight(), y, borderPaint);
            }
        }

        //Draw the vertical border
        if(columns >= 2) {
            float x;
            for (int i = 0; i < columns - 1; i++) {
                cellBorder = this.getChildAt(i);
                // The first row can have fewer children than columns, so a missing child is
                // skipped.
                if(cellBorder != null) {
                    x = cellBorder.getRight();
                    canvas.drawLine(x, 0, x, getBottom(), borderPaint);
                }

            }
        }

    }
}
