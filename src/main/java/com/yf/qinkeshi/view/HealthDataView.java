/*
 * Draws a time-series chart: dashed and solid horizontal grid lines with value labels on the left,
 * time labels along the bottom, and the data points joined into a line over a gradient-filled
 * area. setTime builds the time labels and clears the points, the other setters fix the value
 * scale and label spacing, and setPointer appends clamped points. onLayout stores the view size;
 * onDraw computes the grid positions on the first draw only, then draws the grid, the time labels
 * and the points in that order. setTime, setYMax and setEveryOneValue must all be called before
 * the first draw, because that one-time layout reads them.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.qinkeshi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthDataView extends View{

    /**
     * Pixel distance between two neighbouring time slots on the x axis.
     */
    protected float _latticeWidth;
    private List<Pointer> _pointerList;  //需要绘制的点和坐标

    private int _paddingLeft = 50;
    private int _paddingRight = 25;
    private int _paddingBottom = 100;
    private int _paddingTop = 50;

    private int _EffectiveHeight = 1;    //有效的高度
    private int _EffectiveWidth = 1;    //有效的宽度

    private int _height;            //间高
    private int _width;             //间宽
    /**
     * Y pixel of each horizontal grid line; index 0 is the bottom (value 0) line and each later
     * index sits one row higher.
     */
    private List<Float> _ListXLine = new ArrayList<>();    // 用来放每段格子线的绝对位置


    /**
     * Stays true until the first drawBackGround finishes; calculation only does its work while it
     * is true, so grid geometry is computed once.
     */
    private boolean isFrist = true;
    PathEffect _effects;    //画虚线

    private Paint _backGroudPaint;
    private Paint _pointPaint;
    private int _YMax;

    private int _EveryOneValue = 1;     //每一段代表
    /**
     * Every _divide-th time slot gets a label; it is used with %, so zero throws.
     */
    private int _divide = 1;            //x轴上文本划区间
    /**
     * Every _yInterval-th grid line is solid and labelled; it is used with %, so zero throws.
     */
    private int _yInterval = 1;        //y轴上文本划区间


    private Paint _XTextPaint;
    private ArrayList<String> _allTimeList;      //x轴上文本显示的时间区间集
    /**
     * X pixel of each time slot, one entry per entry of _allTimeList.
     */
    private List<Float> _XTextLocation;

    private Paint _YTextPaint;
    private int _backLineColor;
    private int _pointerLineColor;
    /**
     * Start time in milliseconds, while _intervalTime and _totalTime are in seconds and are
     * multiplied by 1000 wherever they meet millisecond values.
     */
    private long _startTimeL;
    private int _intervalTime;
    private int _totalTime;
    LinearGradient shader;
    private int _shaderColor;
    /**
     * Pixel height of one grid row, which is one _EveryOneValue step.
     */
    private float lineSpacing;
    private float xyTextSize;

    public HealthDataView(Context context) {
        super(context);
        init();
    }

    public HealthDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BodyMove);
        _backLineColor = mTypedArray.getColor(R.styleable.BodyMove_BackLineColor, 0xff555555);

        _pointerLineColor = mTypedArray.getColor(R.styleable.BodyMove_PointerLineColor, 0xff456153);

        _shaderColor = mTypedArray.getColor(R.styleable.BodyMove_ShaderColor, 0x55ff0000);

        xyTextSize = mTypedArray.getDimension(R.styleable.BodyMove_TextSize, 20);

        _paddingLeft = (int) mTypedArray.getDimension(R.styleable.BodyMove_PaddingLeft, dipToPx(10));
        _paddingRight = (int) mTypedArray.getDimension(R.styleable.BodyMove_PaddingRight, dipToPx(10));
        _paddingBottom = (int) mTypedArray.getDimension(R.styleable.BodyMove_PaddingBottom, dipToPx(10));
        _paddingTop = (int) mTypedArray.getDimension(R.styleable.BodyMove_PaddingTop, dipToPx(10));

        mTypedArray.recycle();
        // init runs after the attributes are read because it copies the colours and text size into
        // the paints.
        init();
    }


    public void init() {
        _pointerList = new ArrayList<>();

        _backGroudPaint = new Paint();
        _backGroudPaint.setColor(_backLineColor);        //格子的颜色
        _backGroudPaint.setStrokeWidth(1);
        _backGroudPaint.setAntiAlias(true);  //去除锯齿
        _backGroudPaint.setDither(true);
        _backGroudPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 4 px drawn and 8 px skipped, starting 2 px into the pattern.
        float[] floats = new float[]{4, 8};
        _effects = new DashPathEffect(floats, 2);
        _backGroudPaint.setPathEffect(_effects);

        // The same paint draws the line segments and, with its default fill style, the area under
        // the curve.
        _pointPaint = new Paint();
        _pointPaint.setStrokeWidth(3);
        _pointPaint.setColor(_pointerLineColor);
        _pointPaint.setAntiAlias(true);  //去除锯齿

        _XTextPaint = new TextPaint();
        _XTextPaint.setTextSize(xyTextSize);
        _XTextPaint.setColor(Color.parseColor("#ff808080"));
        _XTextPaint.setTextAlign(Paint.Align.CENTER);
        _XTextPaint.setAntiAlias(true);  //去除锯齿
        _XTextPaint.setDither(true);  //保留图片原有的颜色

        _YTextPaint = new TextPaint();
        _YTextPaint.setTextSize(xyTextSize);
        _YTextPaint.setColor(Color.parseColor("#ff808080"));
        _YTextPaint.setTextAlign(Paint.Align.CENTER);
        _YTextPaint.setTypeface(Typeface.SANS_SERIF);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // calculation must come first: it fills _ListXLine and _XTextLocation, which the three
        // draw steps read.
        calculation();

        drawBackGround(canvas);

        drawXText(canvas);

        drawPointer(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stored for calculation, which only reads them on the first draw.
        _height = getHeight();   //获取View的高度，在onLayout中用这个getHeight是最好的
        _width = getWidth();
        super.onLayout(changed, left, top, right, bottom);
    }

    private void calculation() {
        // Because drawBackGround clears isFrist, later size changes or setTime calls do not move
        // the grid lines or the slot positions.
        if (isFrist) {
            _EffectiveHeight = _height - _paddingBottom - _paddingTop;
            _EffectiveWidth = _width - _paddingLeft - _paddingRight;
            // temp is the number of grid lines, e.g. _YMax 100 and _EveryOneValue 20 give 6 lines
            // for 0, 20 … 100.
            int temp = _YMax / _EveryOneValue + 1;
            // Integer division happens before the result becomes a float: 250 / 5 gives 50, and
            // 253 / 5 also gives 50. If _YMax is below _EveryOneValue, temp - 1 is 0 and this
            // throws ArithmeticException.
            lineSpacing = _EffectiveHeight / (temp - 1);
            int t = _allTimeList.size() - 1;
            // t is the number of gaps between time labels, e.g. 7 labels over 600 px give 100 px
            // per slot.
            _latticeWidth = (float) _EffectiveWidth / t;

            _XTextLocation = new ArrayList<>(_allTimeList.size());    //每个时间的位置
            _ListXLine = new ArrayList<>(temp);

            for (int i = 0; i < temp; i++) {
                _ListXLine.add(_height - _paddingBottom - i * lineSpacing);

            }

            for (int i = 0; i < t + 1; i++) {             //取得每个点在 View 坐标系上的相对位置
                // The last slot lands on _paddingLeft + _EffectiveWidth, which is _width -
                // _paddingRight.
                _XTextLocation.add(_paddingLeft + i * _latticeWidth);
            }


        }
    }

    private void drawBackGround(Canvas canvas) {
        int count = _ListXLine.size();

        for (int i = 0; i < count; i++) {
            // The path effect is switched per line because one paint is shared: labelled lines are
            // solid and the others are dashed.
            if (i % _yInterval == 0) {
                // The label is centred, since the paint uses CENTER alignment. getStringRect
                // measures only the first character (end index 1), so this offset is three widths
                // of "5".
                canvas.drawText(String.valueOf(i * _EveryOneValue), _paddingLeft - getStringWidth("500", _YTextPaint) * 3, //计算X值的位置时候需要字符串长度
                        _ListXLine.get(i) + getStringHeight("5", _YTextPaint) / 2,    //因为YText的位置起始点是文字左下角的点，要加上文字高的一半
                        _YTextPaint);
                _backGroudPaint.setPathEffect(null);
            } else {
                _backGroudPaint.setPathEffect(_effects);
            }

            Path path = new Path();
            path.moveTo(_paddingLeft, _ListXLine.get(i));
            path.lineTo(_width - _paddingRight, _ListXLine.get(i));
            canvas.drawPath(path, _backGroudPaint);
        }

        // Clearing the flag here ends the one-time geometry pass started in calculation.
        isFrist = false;
    }

    public void setTime(long startTime, int intervalTime, int totalTime) {
        if (_pointerList != null)
            _pointerList.clear();

        _startTimeL = startTime;
        _intervalTime = intervalTime;
        _totalTime = totalTime;

        // For example, totalTime 3600 and intervalTime 600 give 7 slots, at 0, 600 … 3600 seconds.
        // An intervalTime of 0 throws.
        int count = totalTime / intervalTime + 1;  //计算有多少个X点显示
        _allTimeList = new ArrayList<>(count);
        // SimpleDateFormat formats the milliseconds in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        for (int i = 0; i < count; i++) {
            long l = intervalTime * 1000 * i + startTime;
            _allTimeList.add(format.format(l));
        }
        invalidate();
    }


    private void drawXText(Canvas canvas) {
        int count = _XTextLocation.size();
        for (int i = 0; i < count; i++) {
            // Only the first time, every _divide-th time and the last time get a label.
            if (i % _divide == 0 || i == 0 || i == count - 1) {
                // The label baseline sits below the bottom grid line by twice the height of the
                // first character of "12:20".
                canvas.drawText(_allTimeList.get(i), _XTextLocation.get(i), _height - _paddingBottom + getStringHeight("12:20", _XTextPaint) * 2, _XTextPaint);
            }
        }
    }

    public void setYMax(int YMax) {
        _YMax = YMax;
    }

    public void setEveryOneValue(int everyOneValue) {
        _EveryOneValue = everyOneValue;
    }

    public void setShaderColor(int shaderColor) {
        this._shaderColor = shaderColor;
    }

    private int getStringWidth(String str, Paint paint) {
        return getStringRect(str, paint).width();
    }

    private Rect getStringRect(String str, Paint paint) {
        Rect bound = new Rect();
        paint.getTextBounds(str, 0, 1, bound);
        return bound;
    }

    public void setYInterval(int yInterval) {
        this._yInterval = yInterval;
    }

    private int getStringHeight(String str, Paint paint) {
        return getStringRect(str, paint).height();
    }

    public void setDivide(int divide) {
        _divide = divide;
    }

    public void setPointer(Pointer pointer) {
        // A point past the end of the window has its time clamped to the end but is not added. For
        // the other points, values are clamped to 0.._YMax and earlier times are moved to the
        // start.
        if (pointer.curTime > _startTimeL + _totalTime * 1000) {
            pointer.curTime = _startTimeL + _totalTime * 1000;
        } else {
            if (pointer.value > _YMax)
                pointer.value = _YMax;
            if (pointer.value < 0)
                pointer.value = 0;
            if (pointer.curTime < _startTimeL)
                pointer.curTime = _startTimeL;
            // Points are kept in call order, and drawPointer joins them in that order, so they
            // should arrive sorted by time.
            _pointerList.add(pointer);
        }
    }


    public synchronized void drawPointer(Canvas canvas) {
        if (_XTextLocation == null) {
            return;
        }

        Path path = new Path();
        // Vertical gradient from _shaderColor at the top padding to translucent white at the
        // bottom line, mirrored beyond that span. It is shared by the segments and the fill.
        shader = new LinearGradient(_paddingLeft, _paddingTop, _paddingLeft, _height - _paddingBottom, _shaderColor, Color.parseColor("#88ffffff"), Shader.TileMode
                .MIRROR);
        _pointPaint.setShader(shader);

        final int size = _pointerList.size();
        if (size == 0)
            return;

        for (int i = 0; i < size; i++) {
            Pointer currentPointer = _pointerList.get(i);
            // A value of 50 with _EveryOneValue 20 is 2.5 rows; with lineSpacing 50 that is 125 px
            // above the bottom line.
            float yLocation = (float) currentPointer.value / _EveryOneValue;
            currentPointer.relYLocation = _height - _paddingBottom - yLocation * lineSpacing;
            try {
                // Elapsed milliseconds are divided by the slot length and truncated, so a point
                // snaps to the slot at or before it, e.g. interval 600 s and 1,300,000 ms elapsed
                // give index 2. An out-of-range index is caught, and relXLocation keeps its
                // earlier value (0 for a new Pointer).
                int index = (int) ((currentPointer.curTime - _startTimeL) / (_intervalTime * 1000));
                currentPointer.relXLocation = _XTextLocation.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (i == 0) {
                path.moveTo(currentPointer.relXLocation, currentPointer.relYLocation);
            } else {
                Pointer pointer = _pointerList.get(i - 1);
                // The threshold is intervalTime × 1000 + intervalTime ms, e.g. 60060 ms for a 60 s
                // interval. A longer gap drops the line to the axis, runs along it and rises
                // again, so the fill has no height across the gap.
                if ((currentPointer.curTime - pointer.curTime) > _intervalTime + _intervalTime * 1000) {   //判断数据是否连续
                    canvas.drawLine(pointer.relXLocation, pointer.relYLocation, pointer.relXLocation, _height - _paddingBottom, _pointPaint);  //画到X轴
                    canvas.drawLine(pointer.relXLocation, _height - _paddingBottom, pointer.relXLocation, _height - _paddingBottom, _pointPaint);  // X 轴就是距底部 _paddingBottom 个像素距离的线
                    canvas.drawLine(pointer.relXLocation, _height - _paddingBottom, currentPointer.relXLocation, _height - _paddingBottom, _pointPaint);
                    canvas.drawLine(currentPointer.relXLocation, _height - _paddingBottom, currentPointer.relXLocation, currentPointer.relYLocation, _pointPaint);
                    path.lineTo(pointer.relXLocation, _height - _paddingBottom);
                    path.lineTo(currentPointer.relXLocation, _height - _paddingBottom);
                    path.lineTo(currentPointer.relXLocation, currentPointer.relYLocation);
                } else {
                    canvas.drawLine(pointer.relXLocation, pointer.relYLocation, currentPointer.relXLocation, currentPointer.relYLocation, _pointPaint);
                    path.lineTo(currentPointer.relXLocation, currentPointer.relYLocation);
                }
            }
        }

        // These steps close the outline: down from the last point to the axis, back along the axis
        // to the first point's x, and up to the first point. The path then fills the area under
        // the curve.
        path.lineTo(_pointerList.get(size - 1).relXLocation, _pointerList.get(size - 1).relYLocation);
        path.lineTo(_pointerList.get(size - 1).relXLocation, _height - _paddingBottom);
        path.lineTo(_pointerList.get(0).relXLocation, _height - _paddingBottom);
        path.lineTo(_pointerList.get(0).relXLocation, _pointerList.get(0).relYLocation);
        path.close();
        canvas.drawPath(path, _pointPaint);
    }

    //把密度转换为像素
    private int dipToPx(float dip) {
        int px;
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 10 dip at density 2.75 is 27.5, plus 0.5 gives 28.
        float value = (dip >= 0 ? 1 : -1);
        px = (int) (dip * scale + value * 0.5F);
        return px;
    }


    /**
     * postInvalidate lets this be called from a thread other than the UI thread.
     */
    public synchronized void reSet() {
        _pointerList.clear();
        postInvalidate();
    }

    /**
     * value is in chart units and curTime in epoch milliseconds; the two pixel fields are filled
     * in by drawPointer on each draw.
     */
    public final static class Pointer {
        public int value;
        public long curTime;
        float relXLocation;
        float relYLocation;
    }


}
