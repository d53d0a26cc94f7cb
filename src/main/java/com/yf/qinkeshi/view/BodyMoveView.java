/*
 * Draws a bed-presence timeline inside a padded plot area: a row of HH:mm labels under it, dashed
 * guide lines at its top and bottom, and one bar per recorded action in the slot its time falls
 * in. Callers first call setTime to fix the window start, slot length and total span, then add
 * actions through setBodyMove and request a redraw themselves. The label list from setTime sets
 * how many slots calculation derives on the first onDraw, and drawAction maps each action's time
 * onto those slots. When an action arrives past the window's end, the window moves forward one
 * span and the earlier actions are dropped.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.yf.qinkeshi.R;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class BodyMoveView extends View {

    /**
     * Action type codes; drawAction only tells NO_BODY apart, and draws every other type as in
     * bed.
     */
    public static final int   NON             = 0;
    /** 在床 **/
    public static final int   IN_BED          = 1;
    /** 离床 **/
    public static final int   OFF_BED         = 2;
    /** 无体信号 **/
    public static final int   NO_BODY         = 3;

    protected Paint           _xTextPaint;
    protected int             _width;
    protected int             _height;
    private List<String>      _allTimeList;
    private Paint             _inBedPaint;
    private Paint             _FromTheBedPaint;
    private Paint             _turnOverPaint;
    private Paint             _xLinePaint;
    private Paint             _noBodyPaint;
    private Paint             _currentLocationPaint;
    private Path              _xPath;
    /**
     * _totalTime and _intervalTime are in seconds; _startTimeL is in epoch milliseconds.
     */
    private int               _totalTime;
    private int               _intervalTime;
    /**
     * Bar heights in pixels, set in calculation to 60% and 50% of the whole view height, not of
     * the plot area.
     */
    private int               _inBedHeight;
    private int               _turnOverHeight;
    private List<Float>       _XTextLocation;
    private long              _startTimeL;
    private List<Action>      _aciotnList;
    private int               _inBedColor;
    private int               _FromTheBedColor;
    private int               _unBackUpColor;
    private int               _turnOverColor;
    private int               _xLineColor;
    /**
     * These defaults are replaced by XML dimensions in the constructors that take attributes.
     */
    protected int             _paddingLeft    = 100;
    protected int             _paddingRight   = 0;
    protected int             _paddingBottom  = 200;
    protected int             _paddingTop     = 100;
    protected int             _EffectiveHeight = 1;
    protected int             _EffectiveWidth = 1;
    protected int             _boldLineSize   = 1;
    protected int             _normalLineSize = 1;
    /**
     * True until calculation has run; slot positions are computed once and not again after a
     * resize.
     */
    private boolean           _isFrist        = true;
    /**
     * Only every _divide-th label is drawn; a value of 1 draws all of them.
     */
    private int               _divide         = 1;

    /**
     * Pixel width of one slot between adjacent labels.
     */
    protected float           _latticeWidth;
    private int               _xTextSize;
    private Bitmap            _curLocationBimtap;
    private int               _lastState      = NON;

    /**
     * Reads no attributes and skips initAll, so the paints and the action list stay null.
     */
    public BodyMoveView(Context context) {
        super(context);
    }

    public BodyMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getXMLAttribute(attrs);
        initAll();
    }

    public BodyMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getXMLAttribute(attrs);
        initAll();
    }

    /**
     * Splits the plot width into one slot fewer than there are labels and stores each label's x. A
     * 1000 px view with left padding 100 and right padding 0, and four labels, gives 300 px slots
     * at 100, 400, 700 and 1000. setTime must have run and the view must be laid out.
     */
    void calculation() {
        _EffectiveHeight = _height - _paddingTop - _paddingBottom;
        _EffectiveWidth = _width - _paddingRight - _paddingLeft;
        _inBedHeight = (int) (_height * 0.6);
        _turnOverHeight = (int) (_height * 0.5);
        int size = _allTimeList.size() - 1;
        _latticeWidth = _EffectiveWidth / (float) size;
        _XTextLocation = new ArrayList<Float>(_allTimeList.size());
        for (int i = 0; i < size + 1; i++) {
            _XTextLocation.add(_paddingLeft + i * _latticeWidth);
        }
        _isFrist = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs only on the first draw, after onLayout has stored the size.
        if (_isFrist) calculation();
        drawXText(canvas);
        drawXLine(canvas);
        drawAction(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Caches the size for calculation and the drawing methods.
        _height = getHeight();
        _width = getWidth();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Must follow getXMLAttribute, because the paints copy the colours and text size read there.
     */
    private void initAll() {
        _aciotnList = new ArrayList<Action>();
        _xTextPaint = new TextPaint();
        _xTextPaint.setColor(Color.parseColor("#ff808080"));
        _xTextPaint.setTextSize(_xTextSize);
        _xTextPaint.setAntiAlias(true);
        _xTextPaint.setDither(true);
        _xTextPaint.setTextAlign(Align.CENTER);

        _inBedPaint = new Paint();
        _inBedPaint.setColor(_inBedColor);
        _inBedPaint.setAntiAlias(true);
        _inBedPaint.setStrokeWidth(_normalLineSize);
        _inBedPaint.setDither(true);
        _inBedPaint.setStyle(Style.FILL);

        _FromTheBedPaint = new Paint();
        _FromTheBedPaint.setColor(_FromTheBedColor);
        _FromTheBedPaint.setAntiAlias(true);
        _FromTheBedPaint.setStrokeWidth(_boldLineSize);
        _FromTheBedPaint.setDither(true);
        _FromTheBedPaint.setStyle(Style.FILL);

        _turnOverPaint = new Paint();
        _turnOverPaint.setColor(_turnOverColor);
        _turnOverPaint.setAntiAlias(true);
        _turnOverPaint.setDither(true);
        _turnOverPaint.setStyle(Style.FILL);

        _noBodyPaint = new Paint();
        _noBodyPaint.setColor(_unBackUpColor);
        _noBodyPaint.setAntiAlias(true);
        _noBodyPaint.setDither(true);
        _noBodyPaint.setStyle(Style.FILL);

        _xLinePaint = new Paint();
        _xLinePaint.setColor(_xLineColor);
        _xLinePaint.setStrokeWidth(2);
        // Dashes of 10 px drawn and 5 px skipped, used for both guide lines.
        PathEffect effects = new DashPathEffect(new float[] { 10, 5 }, 0);
        _xLinePaint.setPathEffect(effects);
        _xLinePaint.setAntiAlias(true);
        _xLinePaint.setDither(true);
        _xLinePaint.setStyle(Style.FILL);

        _currentLocationPaint = new Paint();
        _currentLocationPaint.setColor(Color.RED);
        _currentLocationPaint.setStrokeWidth(10);
        _currentLocationPaint.setAntiAlias(true);
        _currentLocationPaint.setDither(true);
        _currentLocationPaint.setStyle(Style.FILL);

        _xPath = new Path();
    }

    private void drawXLine(Canvas canvas) {
        _xPath.reset();
        // Top and bottom edges of the plot area.
        canvas.drawLine(_paddingLeft, _paddingTop, _width - _paddingRight, _paddingTop, _xLinePaint);
        canvas.drawLine(_paddingLeft, _height - _paddingBottom, _width - _paddingRight, _height
                - _paddingBottom, _xLinePaint);
    }

    private void drawXText(Canvas canvas) {
        int size = _XTextLocation.size();
        for (int i = 0; i < size; i++) {
            // With _divide 3, labels 0, 3, 6 and so on are drawn, centred on their x by the paint
            // alignment and three character heights below the plot bottom.
            if ((i % _divide == 0) || i == 0) {
                canvas.drawText(_allTimeList.get(i), _XTextLocation.get(i), _height
                        - _paddingBottom + getStringHeight("12:20", _xTextPaint) * 3, _xTextPaint);
            }
        }
    }

    private void getXMLAttribute(AttributeSet attrs) {
        // Paddings and text size default to 10 dp; the marker icon is optional and is turned into
        // a bitmap once.
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BodyMove);
        _paddingLeft = (int) ta.getDimension(R.styleable.BodyMove_paddingLeft, dipToPx(10));
        _paddingRight = (int) ta.getDimension(R.styleable.BodyMove_paddingRight, dipToPx(10));
        _paddingBottom = (int) ta.getDimension(R.styleable.BodyMove_paddingBottom, dipToPx(10));
        _paddingTop = (int) ta.getDimension(R.styleable.BodyMove_paddingTop, dipToPx(10));
        _inBedColor = ta.getColor(R.styleable.BodyMove_inBedColor, Color.GREEN);
        _FromTheBedColor = ta.getColor(R.styleable.BodyMove_FromTheBedColor, Color.RED);
        _turnOverColor = ta.getColor(R.styleable.BodyMove_turnOverColor, Color.YELLOW);
        _xTextSize = ta.getDimensionPixelSize(R.styleable.BodyMove_xTextSize, dipToPx(10));
        _xLineColor = ta.getColor(R.styleable.BodyMove_xLineColor, Color.GRAY);
        // The no-body colour is fixed and cannot be set from XML.
        _unBackUpColor = Color.parseColor("#aaaaaa");
        Drawable drawable = ta.getDrawable(R.styleable.BodyMove_curLocaIoc);
        if (drawable != null) {
            SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(drawableToBitmap(drawable));
            _curLocationBimtap = bitmapRef.get();
        }
        ta.recycle();
    }

    /**
     * @param startTimeInMillis
     *            开始时间 (单位/毫秒)
     * @param intervalTime
     *            间隔多少秒 打一个标识
     * @param totalTime
     *            总共多少秒
     */
    public void setTime(long startTimeInMillis, int intervalTime, int totalTime) {
        _startTimeL = startTimeInMillis;
        _intervalTime = intervalTime;
        _totalTime = totalTime;
        // One label per slot boundary, both ends included: 3600 s in 1800 s intervals gives 3
        // labels at +0, +30 and +60 minutes, formatted in the default time zone.
        int size = (totalTime / intervalTime) + 1;
        _allTimeList = new ArrayList<String>(size);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        for (int i = 0; i < size; i++) {
            _allTimeList.add(simpleDateFormat
                    .format(startTimeInMillis + i * intervalTime * 1000));
        }
        // Actions from the previous window are discarded; the list is null only after the
        // context-only constructor.
        if (_aciotnList != null) _aciotnList.clear();
    }

    /**
     * Takes effect at the next draw; it must be positive because drawXText uses it as a modulus.
     */
    public void setDivide(int divide) {
        _divide = divide;
    }

    /**
     * Does not redraw, so the caller must invalidate. An action earlier than the window start has
     * its time moved to the start, which puts it in slot 0.
     */
    public void setBodyMove(Action action) {
        if (action.time < _startTimeL) {
            action.time = _startTimeL;
        }

        // Past the window end, the start advances by exactly one span and every stored action is
        // dropped before this one is added.
        if (action.time > _startTimeL + _totalTime * 1000) {
            _startTimeL = _startTimeL + _totalTime * 1000;
            _allTimeList.clear();
            _aciotnList.clear();
            setTime(_startTimeL, _intervalTime, _totalTime);
        }

        _aciotnList.add(action);
    }

    private void drawAction(Canvas canvas) {
        // One rect is reused for every bar.
        RectF rectF = new RectF();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        // Holds the same lock as reSet, so the list cannot be cleared partway through the loop.
        synchronized (_aciotnList) {
        int size = _aciotnList.size();

        for (int i = 0; i < size; i++) {
            Action action = _aciotnList.get(i);
            // The slot index counts whole intervals elapsed: 2500 s with an 1800 s interval gives
            // slot 1. An index not below the label count is drawn at slot 0.
            int index = (int) (action.time - _startTimeL) / (_intervalTime * 1000);
            if (index >= _XTextLocation.size()) index = 0;
            action.realLocation = _XTextLocation.get(index);
            // Only the last action in the list gets the marker icon, centred on its slot just
            // below the plot bottom.
            if (i == (size - 1) && (_curLocationBimtap != null)) {
                canvas.drawBitmap(_curLocationBimtap, action.realLocation + _latticeWidth / 2
                        - (_curLocationBimtap.getWidth() / 2), _height - _paddingBottom,
                        _currentLocationPaint);
            }
            // Every bar spans one whole slot and rises from the plot bottom by 60% of the view
            // height.
            rectF.top = _height - _inBedHeight - _paddingBottom;
            rectF.bottom = _height - _paddingBottom;
            rectF.left = action.realLocation;
            rectF.right = action.realLocation + _latticeWidth;
            if (action.actionType == NO_BODY) {
                canvas.drawRect(rectF, _noBodyPaint);
                _lastState = NO_BODY;
            }
            else {
                _lastState = IN_BED;
                canvas.drawRect(rectF, _inBedPaint);
                // The line thickens with the count: 3 turns at bold size 1 give a 3 px line at the
                // slot centre, rising from the bar base by half the view height.
                if (action.turnOverCount != 0) {
                    _turnOverPaint.setStrokeWidth(_boldLineSize * action.turnOverCount);
                    float x = action.realLocation + _latticeWidth / 2;
                    canvas.drawLine(x, rectF.bottom, x, _height - _turnOverHeight - _paddingBottom,
                            _turnOverPaint);
                }
            }
        }
        }

    }

    private int getStringWidth(String str, Paint paint) {
        int width = getStringRect(str, paint).width();
        return width;
    }

    /**
     * Measures only the first character of str, because the range is 0 to 1.
     */
    private Rect getStringRect(String str, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, 1, rect);
        return rect;
    }

    private int getStringHeight(String str, Paint paint) {
        return getStringRect(str, paint).height();
    }

    /**
     * One status sample: time in epoch milliseconds, a type compared against NO_BODY, and a turn
     * count that sets the line thickness; realLocation is rewritten with the slot x on every draw.
     */
    public static final class Action {

        public int   actionType;
        public int   turnOverCount;
        public float realLocation;
        public long  time;

    }

    private int dipToPx(float dip) {
        final float SCALE = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: at density 1.5, 3 dip gives 4.5 + 0.5 = 5 px.
        return (int) (dip * SCALE + (dip >= 0 ? 1 : -1) * 0.5f);
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Draws at the intrinsic size, using RGB_565 only for opaque drawables; createBitmap
        // throws if that size is not positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Keeps the labels and window and clears only the actions; postInvalidate allows calls from
     * any thread.
     */
    public void reSet() {
        synchronized (_aciotnList) {
            _aciotnList.clear();
        }
        postInvalidate();
    }

}
