/*
 * An ImageView that sizes itself to the drawable's aspect ratio within the given width and height,
 * measuring 0×0 when it has no drawable.
 */
package com.norrofen.lantingxu.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }
    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Drawable drawable = getDrawable();

            if (drawable == null) {
                setMeasuredDimension(0,0);
            } else {
                float imageSideRatio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();
                float viewSideRatio = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)MeasureSpec.getSize(heightMeasureSpec);
                // A 200×100 drawable (ratio 2.0) in a 300×300 space (ratio 1.0) fills the width:
                // 300 wide, 150 high.
                if (imageSideRatio >= viewSideRatio) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = (int)(width / imageSideRatio);
                    setMeasuredDimension(width, height);
                } else {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    int width = (int)(height * imageSideRatio);
                    setMeasuredDimension(width, height);
                }
            }
        }catch (Exception e){
            // Any exception during measuring falls back to ImageView's default measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
