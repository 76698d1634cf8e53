/*
 * Records finger movement as brush strokes whose width shrinks with speed, painting them into an
 * offscreen bitmap that onDraw copies to the screen. A touch down resets the stroke state, and
 * each move adds a sample. drawStroke averages the latest samples, derives a speed and a brush
 * size, then mdraw stamps a point bitmap along the segment from the previous position. The
 * offscreen bitmap and canvas only exist after onSizeChanged gets a non-zero size, and the stamp
 * bitmap is loaded in the constructor, so drawing depends on both.
 */
package com.norrofen.lantingxu.linmo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.norrofen.lantingxu.main.CryptoUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;

import java.util.ArrayList;
import java.util.Date;

public class FingerDrawView extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    /**
     * Number of newest samples averaged into each drawn position; both constructors set it to 4.
     */
    private int mBuffSize;
    private PointF mPrePt;
    private Date mDate;
    private float mBrush_min_size, mBrush_max_size, mVelocityPressureCoff;
    /**
     * Brush size at the end of the last segment, used as the starting width of the next one; zero
     * after beginStroke.
     */
    private float mPreviousBrushSize;
    private static int mPointSize;
    private Bitmap mPointBitmap;
    public Paint mPaint;
    /**
     * Samples of the current stroke as PointF objects, cleared at each touch down.
     */
    private ArrayList mPointList;
    private Context mContext;

    //设置落笔是否绘制的参数
    private float doNotDrawProbability = 0.3f;
    //判断是否写临摹字
    private boolean hasWrite = false;

    public FingerDrawView(Context c) {
        super(c);
        mContext = c;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPointList = new ArrayList<PointF>();
        mPrePt = new PointF();
        mDate = new Date();
        mBuffSize = 4;
        setStrokeWidth(1);
        mPointSize = 40;
        hasWrite = false;
        loadBitmap();
    }

    public FingerDrawView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPointList = new ArrayList<PointF>();
        mPrePt = new PointF();
        mDate = new Date();
        mBuffSize = 4;
        mPointSize = 40;
        hasWrite = false;
        setStrokeWidth(1);
        loadBitmap();
    }

    private void loadBitmap() {
        AssetManager am = mContext.getAssets();
        try {
            // The asset length is read from a file descriptor and passed with a fresh stream to
            // CryptoUtils.decryptBitmap; on any exception the message is logged and mPointBitmap
            // stays null.
            AssetFileDescriptor afd = am.openFd("point.png");
            long length = afd.getLength();
            afd.close();
            mPointBitmap = CryptoUtils.decryptBitmap("This is test oh!", am.open("point.png"), (int) length);
        } catch (Exception e) {
            Log.i("zdd", e.getLocalizedMessage());
        }
    }

    // Velocity Method.

    private void addStroke(float x, float y) {
        PointF val = new PointF();
        val.x = x;
        val.y = y;
        val.t = mDate.getTime();
        mPointList.add(val);
        drawStroke();
    }

    private void beginStroke() {
        // reset() puts mPrePt back to the -1 sentinel, which drawStroke treats as having no
        // previous point.
        mPointList.clear();
        mPrePt.reset();
        mPreviousBrushSize = 0;
    }

    private void drawStroke() {
        PointF drawPointPostion = getCurrentPt();
        // On the first sample of a stroke the previous point becomes the current one, so the
        // distance is 0 and mdraw places a single dab.
        if (mPrePt.t < 0) {
            mPrePt = drawPointPostion;
        }

        // Clamping to 1 keeps the velocity from dividing by zero or by a negative span.
        float dt = Math.max(1, drawPointPostion.t - mPrePt.t);

        Log.i("current Time: ", String.valueOf(drawPointPostion.t));
        Log.i("previous Time: ", String.valueOf(mPrePt.t));
        Log.i("time delta: ", String.valueOf(drawPointPostion.t - mPrePt.t));

        float distance = getDistance(drawPointPostion, mPrePt);
        float velocity = distance / dt;

        // Size falls linearly with speed as max - v*(max+min)/coeff; with the median preset at
        // density 1.5 (40, 8, 72), v=0.5 gives about 39.7, v=30 gives 20 and v=60 gives 0, which
        // the next line raises to 8.
        float brushSize = curve(velocity, mBrush_max_size, -(mBrush_max_size + mBrush_min_size),
                      mVelocityPressureCoff);

        brushSize = Math.max(brushSize, mBrush_min_size);

        mdraw(mPrePt, drawPointPostion, brushSize, distance);

        mPrePt = drawPointPostion;
        mPreviousBrushSize = brushSize;
    }

    private PointF getCurrentPt() {
        // Averages x, y and t of up to mBuffSize newest samples, e.g. (10,20) and (30,40) give
        // (20,30); an empty list yields (0,0,0).
        PointF tempPos = new PointF(0);
        int size = mPointList.size();
        int interpAmount = Math.min(mBuffSize, size);
        if (interpAmount == 0) return tempPos;
        for (int counter = 0; counter < interpAmount; counter++) {
            PointF temp = (PointF) mPointList.get(size - 1 - counter);
            tempPos.add(temp);
        }
        tempPos.divide(interpAmount);
        return tempPos;
    }


    private void mdraw(PointF p0, PointF p1, float fromWidth, float distance) {
        float curveDistance = distance;
        // Roughly one dab per pixel of distance: 10 pixels gives a step of 0.1 and up to 10 dabs;
        // with distance 0 the step is infinite, so the loop runs once at i=0.
        float delta = 1.0f / curveDistance;

        // Source region is the top-left mPointSize square of the stamp bitmap, scaled into a
        // square of side scale centred on each position.
        Rect rect = new Rect(0, 0, mPointSize, mPointSize);
        for (float i = 0; i < 1; i += delta) {
            // A dab is skipped whenever Math.random() is at most doNotDrawProbability, so about
            // 30% of positions are left out.
            if(Math.random()<=doNotDrawProbability) {
                continue;
            }

            // Width ramps linearly from the previous segment's size to this one's, so the start of
            // a stroke grows from 0.
            float scale = mPreviousBrushSize + (i * (fromWidth - mPreviousBrushSize));
            PointF position = getInterpolatePoint(p0, p1, i);

            RectF rectF = new RectF(position.x - scale / 2,
                    position.y - scale / 2,
                    position.x - scale / 2 + scale,
                    position.y - scale / 2 + scale);

            //加粗
            for(int j=0; j<8; j++) {
                mCanvas.drawBitmap(mPointBitmap, rect, rectF, mPaint);
            }
        }
    }

    public float getDistance(PointF p0, PointF p1) {
        float dx = p1.x - p0.x;
        float dy = p1.y - p0.y;
        float distance = dx * dx + dy * dy;
        if (distance == 0) return distance;
        return (float) Math.sqrt(distance);
    }

    public PointF getInterpolatePoint(PointF p0, PointF p1, float t) {
        PointF position = new PointF(0);
        position.x = p0.x + (p1.x - p0.x) * t;
        position.y = p0.y + t * (p1.y - p0.y);
        return position;
    }

    public float curve(float t, float tWeight, float tBias, float tCoeff) {
        float range = t * tBias;
        float curve = tWeight + range / tCoeff;
        return curve;
    }

    /**
     * A sample with position and time; the no-argument form and reset() put -1 in every field as
     * the no-point marker, while add and divide change the object in place and return it for
     * chaining.
     */
    private class PointF {
        float x;
        float y;
        public float t;

        PointF() {
            x = -1;
            y = -1;
            t = -1;
        }

        PointF(float val) {
            x = val;
            y = val;
            t = val;
        }

        PointF add(PointF val) {
            x += val.x;
            y += val.y;
            t += val.t;
            return this;
        }

        PointF divide(float val) {
            x /= val;
            y /= val;
            t /= val;
            return this;
        }

        void reset() {
            this.x = -1;
            this.y = -1;
            this.t = -1;
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEEEE);
        // Copies the offscreen drawing onto the view each frame; mBitmap must already exist from
        // onSizeChanged.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are skipped; every non-zero size creates a new blank bitmap, replacing what
        // was drawn before.
        if(w>0 && h>0) {
            super.onSizeChanged(w, h, oldw, oldh);
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
    }


    private void touch_start() {
        beginStroke();
    }

    private void touch_move(float x, float y) {
        addStroke(x, y);

        // Set on a move rather than on touch down, so a tap alone does not count as writing.
        hasWrite = true;
    }

    private void touch_up() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                break;
        }
        invalidate();
        // Returning true claims the gesture so the following move and up events are delivered to
        // this view.
        return true;
    }

    public void setStrokeWidth(int strokeStyle) {
        switch (strokeStyle) {
            case ConfigUtils.STROKE_THIN:
                mBrush_max_size = 20.0f;
                mBrush_min_size = 5.0f;
                mVelocityPressureCoff = 80.0f;
                break;
            case ConfigUtils.STROKE_MEDIAN:
                mBrush_max_size = 40.0f;
                mBrush_min_size = 8.0f;
                mVelocityPressureCoff = 72.0f;
                break;
            case ConfigUtils.STROKE_BOLD:
                mBrush_max_size = 60.0f;
                mBrush_min_size = 12.0f;
                mVelocityPressureCoff = 68.0f;
                break;
            default:
                mBrush_max_size = 40.0f;
                mBrush_min_size = 8.0f;
                mVelocityPressureCoff = 72.0f;
                break;
        }

        // Presets are sized for density 1.5; e.g. density 3.0 doubles them, making the median
        // preset 80, 16 and 144.
        float MSCALE = mContext.getResources().getDisplayMetrics().density/1.5f;
        mBrush_max_size *= MSCALE;
        mBrush_min_size *= MSCALE;
        mVelocityPressureCoff *= MSCALE;
    }

    public void clear() {
        // Erases to transparent so whatever lies behind the view shows again, and marks the view
        // as unwritten.
        mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
        hasWrite = false;
    }

    public boolean isHasWrite() {
        return this.hasWrite;
    }

    public Bitmap getLinmoImage() {
        // Captures the view as drawn, background included, which is why callers set a white
        // background around this call; the bitmap is created before the cache is disabled.
        setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return b;
    }
    
}
