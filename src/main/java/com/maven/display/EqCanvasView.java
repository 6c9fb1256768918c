/*
 * A custom view that draws an equalizer curve through one level per band and lets the user drag
 * those levels by touch. Levels from -12 to 12 are kept in p_y. Each onDraw turns them into screen
 * points with invalidatePoints, draws grid lines unless in preview mode, and hands the points to
 * HermiteCurve, which draws a smooth spline and band dots. In the editing mode, a touch down or
 * move maps x to a band and y to a level, stores the level, reports it to the listener and
 * redraws. onLayout must run before the first onDraw, because the Paint is created there.
 */
package com.maven.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

//-----* EqCanvasView class *-----//

public class EqCanvasView extends View {
    /**
     * When true, touches are ignored, the grid is not drawn and points are kept at least 2 px
     * below the top edge.
     */
    private boolean preViewMode = false;  //PreView Mode
    /**
     * Read only inside preview mode, where it picks which set of fixed margins the points use.
     */
    private boolean controlPannelMode = true;  //EQ Canvas State
    
    

    private final boolean Debug = true;  //debugging flag
    /**
     * Passed to the spline drawer on every draw to decide whether band dots are painted; no setter
     * changes it.
     */
    private boolean DeveloperGuideRedDot = true;

    public static class XYPoint {
        public float x = 0.0f;
        public float y = 0.0f;

        public XYPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Interface Class
     */

    public interface OnEqApplyValuesListener {

        public void value(int band, int progressValue);
    }

    /**
     * Receives each touched band index and its new level; null means touches update the curve
     * silently.
     */
    OnEqApplyValuesListener onEqApplyValuesListener = null;

    public static final int depthMinMinus = -12;  //Equalizer minimum band level
    public static final int depthMaxPlus = 12;  //Equalizer maximum band level
    public static final int depthLevel = Math.abs(-12) + 1 + Math.abs(12);  //number of levels including zero

    private Paint p;
    private HermiteCurve hc = new HermiteCurve();
    private boolean InitCanvasView = false; //Flag value for only first-initialize.

    private int backgroundId = -1;  //resource file ID.

    private int canvasWidth = 0; //Canvas Width
    private int canvasHeight = 0; //Canvas Height

    private int MaxControlBands = 9;  //Max Control Bands
    /**
     * Must stay between 2 and MaxControlBands, since p_y and points are sized once for
     * MaxControlBands and the spline reads the second and second-to-last points.
     */
    private int controlBands = MaxControlBands;
    private int p_y[] = new int[controlBands];
    private XYPoint points[] = new XYPoint[controlBands];

    private final float gridLineWidthCount = 5.0f;  //GridLine's width count
    private float gridLineHeightCount = controlBands - 1;  //GridLine's height count or gridLineWidth

    private float lineWidth = 1.5f;
    private int lineColor = 0xFF000000;  //black color
    private int dotColor=0xFFFF0000;     //red color

    //x,y controlPannelMode OFF
    private final float RectLeftX = 0.000F;
    private final float RectRightX = 1.000F;
    /**
     * Fractions of the view size used in the editing mode; the top margin offsets both the
     * touch-to-level mapping and the horizontal grid lines.
     */
    private final float RectTopY = 0.002f;
    private final float RectCenterY=0.5f;
    private final float RectHeight = 0.998f;


    /**
     * Screen y of level +12 (top) and -12 (bottom), recomputed on each non-preview draw and handed
     * to HermiteCurve so the curve cannot leave that band.
     */
    private float MINscreenY = 0.0f;
    private float MAXscreenY = 0.0f;


    /**
     * Starts outside the view until the first touch stores a real position.
     */
    private float touchPointX = -50.0f;
    private float touchPointY = -50.0f;

    public int[] getValues() {
        // Returns the live level array, so a caller writing into it changes what the next draw
        // shows.
        return p_y;
    }

    //Activity에서 리스너를 전달해주기 위한 함수

    public void setOnEqApplyValueListener(OnEqApplyValuesListener myListener) {
        onEqApplyValuesListener = myListener;
    }


    public EqCanvasView(Context context) {
        super(context);

    }

    public EqCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout; InitView builds the paint and points on the first call only, and
        // takes the view's size on every call.
        InitView();
    }

    private void InitView() {
        if (!InitCanvasView) {
            p = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.BUTT);

            //init point
            for (int i = 0; i < points.length; i++) {
                // Placeholder x values only; invalidatePoints overwrites x and y before every
                // draw.
                points[i] = new XYPoint((float) (i + 1), (float) 0.0f);
            }

            // Being clickable makes the inherited touch handling consume the gesture, so MOVE
            // events keep arriving after DOWN.
            this.setClickable(true);

            InitCanvasView = true;
        }
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    public void setPointY(int py, int index) {
        this.p_y[index] = py;
    }

    public void setPointY( int[] pyArray) {
        // Copies pyArray.length entries, so the array must not be longer than MaxControlBands.
        for(int i=0;i<pyArray.length;i++){
            this.p_y[i] = pyArray[i];
        }
    }

    public void setOriginalBackground(int rId) {
        this.backgroundId = rId;
    }

    public void setLineWidth(float size) {
        lineWidth = size;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setEqDot(int color) {
        dotColor = color;
    }

    public void setScreenPreView(boolean on) {
        preViewMode = on;
    }

    public void setControlPannelModeOn(boolean on) {
        controlPannelMode = on;
    }

    public int getMaxBandsCount() {
        return MaxControlBands;
    }

    public int getBandsCount() {
        return controlBands;
    }

    public void setBandsCount(int bandsValue) {
        controlBands = bandsValue;
        // Keeps one vertical grid line between each pair of neighbouring bands, e.g. 9 bands give
        // 8 lines.
        gridLineHeightCount = controlBands - 1;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        invalidatePoints();

        p.setStrokeWidth(lineWidth);
        p.setColor(lineColor);

        // Only positive IDs are applied; the default of -1 leaves the background unchanged.
        if (backgroundId > 0) {
            setBackgroundResource(backgroundId);
        }

        if (!preViewMode) {
            drawGridLines(canvas, p);
        }

        // Only the first controlBands points are copied, so unused array slots never reach the
        // spline.
        double[] xdouble = new double[controlBands];
        double[] ydouble = new double[controlBands];
        for (int i = 0; i < controlBands; i++) {
            xdouble[i] = points[i].x;
            ydouble[i] = points[i].y;
        }

        hc.monotonic_cubic_Hermite_spline(xdouble, ydouble, canvas, p, DeveloperGuideRedDot, preViewMode, dotColor);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if(!preViewMode){ //onlyTouchEvent, ControlPannel Mode
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //touch down
                    TouchManager(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    //move
                    TouchManager(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    //touch up
                    break;
            }
        }
        // The result of the inherited handler is returned, so the view still behaves as a
        // clickable view after the levels are updated.
        return super.onTouchEvent(event);
    }

    private void TouchManager(float x, float y) {
        touchPointX = x;
        touchPointY = y;
        int TouchedBand=calcTouchXBand(x);
        int TouchedLevel=calcTouchYLevel(y);

        // The stored level is picked up on the next draw, which invalidate below schedules.
        setPointY(TouchedLevel, TouchedBand);


        if(onEqApplyValuesListener!=null){
            onEqApplyValuesListener.value(TouchedBand, TouchedLevel);
        }
        invalidate();


    }

    private int calcTouchXBand(float x){
        float baseX = canvasWidth * RectLeftX;
        float width = canvasWidth * RectRightX;
        // Each band gets an equal slice of the width, e.g. 900 px over 9 bands gives slices of 100
        // px.
        float constantX = (width-baseX) / controlBands;

        int TouchedBand = controlBands-1;  //default to the last band
        // Picks the first slice whose right edge lies past x, e.g. x = 250 gives band 2; x at or
        // beyond the right edge keeps the last-band default.
        for(int i=0;i<controlBands;i++){
            if(x<((i+1)*constantX+baseX))
            {
                TouchedBand=i;
                break;
            }
        }

        //경계 검사
        if(TouchedBand<0)
        {
            TouchedBand=0;
        }
        else if(TouchedBand>=controlBands)
        {
            TouchedBand=controlBands-1;
        }

        return TouchedBand;

    }

    private int calcTouchYLevel(float y){
        //map the touched y position to a band level, clamped to -12..12
        int TouchedLevel = (int)((y-canvasHeight*RectTopY) / (canvasHeight*RectHeight/depthLevel)*(-1.0f)) + (12);

        if(TouchedLevel>12){
            TouchedLevel = 12;
        }
        else if(TouchedLevel<-12){
            TouchedLevel = -12;

        }
        return TouchedLevel;
    }

    private void invalidatePoints() {

        float realWidth = getWidth();
        float realHeight = getHeight();

        float width = realWidth;
        float height = realHeight;
        float f = (width) / (controlBands);
        float f1 = height / depthLevel;
        float baseX;
        float constantX;
        float constantY;
        // The zero level sits at half the height; the non-preview branch sets the same centre
        // through RectCenterY.
        float baseY = height / 2.0f;  //center point

        if(preViewMode)
        {
            if(controlPannelMode){
                // Preview mode uses its own fixed margins and leaves MINscreenY and MAXscreenY
                // untouched, so the spline is not clamped there.
                baseX = realWidth * 0.050038f;
                width = realWidth * 0.962962f;
                constantX = (width-baseX) / controlBands;
                constantY = (height-height*0.30434f) / depthLevel;
            }
            else{
                baseX = realWidth * 0.012111f;
                width = realWidth * 0.989888f;
                constantX = (width-baseX) / controlBands;
                constantY = height * 0.95f / depthLevel;
            }

        }
        else
        {
            baseX = realWidth * RectLeftX;
            width = realWidth * RectRightX;
            constantX = (width-baseX) / controlBands;
            // Divides by 24 steps, so levels +12 and -12 land on the edges of the usable height,
            // e.g. height 1000 gives about 41.58 px per level, placing +12 near y = 1 and -12 near
            // y = 999.
            constantY = (height*RectHeight) / (depthLevel-1);

            baseY = height * RectCenterY;	//center point
            MINscreenY = baseY + (-1.0f) * ((depthMaxPlus)*constantY);		
            MAXscreenY = baseY + (-1.0f) * ((depthMinMinus)*constantY);
            hc.setScreenInfo(MINscreenY,MAXscreenY);
        }


        // With width 900 and 9 bands, x runs 0, 150, 250, ... 750, 900: the end points are pinned
        // to the edges, and inner points sit at the middle of their band slice.
        for (int i = 0; i < controlBands; i++) {
            //first and last points sit on the edges, the others in the middle of their band
            if (i == 0) {
                points[i].setX(baseX);
            } else if (i == controlBands - 1) {
                points[i].setX(width);
            } else {
                points[i].setX(constantX * 0.5f + baseX + (i * constantX));
            }

            //screen y: center line moved up by the band level
            float setYDraw = (baseY) + (-1.0f) * (p_y[i]*constantY);

            if(preViewMode){
                if(setYDraw<=2.0f){  //keep the point inside the top edge
                    points[i].setY(2.0f);
                }
                else{
                    points[i].setY(setYDraw);
                }                                
            }
            else{
                points[i].setY(setYDraw);            	
            }
        }
    }

    private void drawTouchPoint(Canvas canvas, Paint p, boolean canPrint) {
        if (canPrint) {
            // The caller's stroke width and colour are saved so they can be restored after the red
            // dot is drawn.
            final float pastPaintStrokeWidth = p.getStrokeWidth();
            final int pastPaintColor = p.getColor();

            p.setStrokeWidth(5.0f);
            p.setColor(0xFFFF0000);
            canvas.drawPoint(touchPointX, touchPointY, p);

            //rollback setting
            p.setStrokeWidth(pastPaintStrokeWidth);
            p.setColor(pastPaintColor);
        }
    }

    private void drawGridLines(Canvas canvas, Paint p) {
        final float pastPaintStrokeWidth = p.getStrokeWidth();
        final int pastPaintColor = p.getColor();

        p.setStrokeWidth(2.0f);
        p.setColor(Color.parseColor("#ffd3d3d3"));

        for (int i = 1; i <= gridLineWidthCount; i++) {
            // Spreads 5 lines evenly over the height between the margins, e.g. height 1000 gives a
            // spacing of 996 / 6 = 166 and a first line at 168.
            float indexHeight = (canvasHeight * (RectHeight - RectTopY) / (((float) gridLineWidthCount + 1.0f)) * i) + canvasHeight * RectTopY;
            canvas.drawLine(0.0f, indexHeight, canvasWidth, indexHeight, p);
        }

        for (int i = 1; i <= gridLineHeightCount; i++) {
            // With width 900 and 8 lines, the spacing is 900 / 9 = 100, placing lines at 100
            // through 800, on the band borders used by calcTouchXBand.
            float indexWidth = ((float) (canvasWidth * RectRightX) / ((float) gridLineHeightCount + 1.0f)) * i;
            canvas.drawLine(indexWidth, 0.0f, indexWidth, canvasHeight, p);
        }

        //rollback setting
        p.setStrokeWidth(pastPaintStrokeWidth);
        // Restored so the spline drawn next uses the curve's line width and colour, not the grey
        // grid style.
        p.setColor(pastPaintColor);
    }


}
