package com.maven.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.maven.display.EqCanvasView.XYPoint;

public class EQLineCanvasView extends View
{
	// 그녀석이 이제 항상 9(60~16K)개 Band의 Eq Level을 담고있다
	private int[] p_y;
	private XYPoint[] points;

	private float lineWidth=1.5f;
	private int lineColor=Color.BLACK;
	private int textDecibelColor=Color.WHITE;
	private int textHertzColor=Color.WHITE;
	
	public static final int depthMaxPlus=12;
	public static final int depthMinMinus=-12;
	/**
	 * 12 + 1 + 12 = 25 levels including zero.
	 */
	public static final int depthLevel=Math.abs(depthMinMinus)+1+Math.abs(depthMaxPlus);
	private static final String HertzBands[]={"60","125","250","500","1k","2k","4k","8k","16kHz"};
	public static final int controlBands=HertzBands.length;
	private final float BitmapImageRealHeightPixel=537.0f; // 배경 이미지 높이 픽셀값
	
	// 화면 좌표 관련
	private int canvasWidth=0;
	private int canvasHeight=0;
	public static float MINscreenY=0f;
	public static float MAXscreenY=0f;
	
	private final float RectLeftX=0.01597777f;
	private final float RectRightX=0.9889491f;
	private final float RectTopY=0.020484f;//0.020484
	private final float RectCenterY=0.432029f;//0.432029
	private final float RectHeight=0.821727f;//0.821727
	private final float HertzY=0.8878679f;
	private final float DecibelY=0.9534451f;
	
	// 그래픽 관련
	public boolean InitCanvasView=false;
	private Paint p;
	private int backgroundId=-1;
	
	// 모드 관련
	private boolean preViewMode=false;
	private boolean controlPannelMode=true;
	private final boolean Debug=false;
	private boolean DeveloperGuideRedDot=false;
	
	// 터치인식 관련
	private float touchPointX=-50.0f;
	private float touchPointY=-50.0f;
	
	// 설정값을 가져가는 리스너
	OnEqApplyValuesListener onEqApplyValuesListener = null;
	
	
	// 기본 생성자
	public EQLineCanvasView(Context context)
	{
		super(context);
		// 설정값으로 넘겨주는 int 배열
		p_y = new int[controlBands];
		points= new XYPoint[controlBands];
	}
	
	public EQLineCanvasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// 설정값으로 넘겨주는 int 배열
		p_y = new int[controlBands];
		points = new XYPoint[controlBands];
	}
	
	public EQLineCanvasView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// 설정값으로 넘겨주는 int 배열
		p_y = new int[controlBands];
		points = new XYPoint[controlBands];
	}
	
	// 한 번만 초기화하도록 InitCanvasView 변수로 구분
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
	    super.onLayout(changed, left, top, right, bottom);
	    InitView();
	}

	private void InitView()
	{
		// The Paint and points are created only once; canvasWidth and canvasHeight are taken on
		// every layout, so size changes reach the touch mapping.
		if(!InitCanvasView)
		{
			p=new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
			p.setAntiAlias(true);
			p.setStyle(Style.FILL_AND_STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.BUTT);
			p.setTextAlign(Align.CENTER); //폰트글자 center 정렬
			// The text size scales with the view height relative to the background image height.
			p.setTextSize(18.5f*((float)getHeight()/BitmapImageRealHeightPixel)); //폰트 명목상 사이즈 설정
			
			for(int i=0; i<controlBands; i++) points[i]=new XYPoint(i+1, 0.0f);
			this.setClickable(true);
			InitCanvasView=true;
		}
		canvasWidth=getWidth();
		canvasHeight=getHeight();
	}
	
	/* Public 메서드 영역 */
	// i번째 Hertz Band에 대하여 setting 하고 싶어할때
	public void setPointY(int py, int index){ p_y[index]=py; }
	
	// 9개의 Hertz Band 셋팅 전부 하고 싶어할때
	public void setPointY(int[] pyArray)
	{
		// Only the first pyArray.length bands are copied; a longer array throws.
		for(int i=0; i<pyArray.length; i++) p_y[i]=pyArray[i];
	}
	
	// 만약 생성자에 배경으로 줬으면, 별 필요가 없는 메서드이다
	public void setOriginalBackground(int rId){backgroundId=rId;};
	
	// 선의 두께를 조정한다
	public void setLineWidth(float size){lineWidth=size;}
	
	// 선의 color를 조정한다
	public void setLineColor(int color){lineColor=color;}
	
	// 프리뷰 화면을 위한 메서드이다
	public void setScreenPreView(boolean on){preViewMode=on;} 
	
	// 컨트롤 화면인지 아닌지 결정
	public void setControlPannelModeOn(boolean on){controlPannelMode=on;}
	
	// TextView 글자색 설정
	public void setTextDecibelColor(int color){textDecibelColor=color;}
	public void setTextHertzcolor(int color){textHertzColor=color;}
	
	/* ONDRAW 영역*/
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Points are recomputed on every draw from p_y and the current size, so setPointY changes
		// show after the next invalidate.
		invalidatePoints(); // 매 onDraw마다 점 좌표를 다시 계산한다
		
		// 선에 대한 스타일 적용
		p.setStrokeWidth(lineWidth);
		p.setColor(lineColor);
		
		// 배경 그림 -굳이없어도 ok
		if(backgroundId>0) this.setBackgroundResource(backgroundId);
		
		// 스프라인 좌표 수학계산용 배열
		double[] xdouble = new double[controlBands];
		double[] ydouble = new double[controlBands];

		// XYPoint[] 구조 메모리(포인터) <--> double[] 배열 (EQ Formular 전용) local 변수로 메모리값 박아두기
		for(int i=0;i<controlBands;i++)
		{
			xdouble[i]=points[i].x;
			ydouble[i]=points[i].y;
		}
		
		// Hermite 스플라인 로직 (고가의 작업)
		EQHermite.monotonic_cubic_Hermite_spline(xdouble, ydouble, canvas, p, DeveloperGuideRedDot, preViewMode);
		
		// 프리뷰 모드에서는 Decibel & Hertz 라인 그려지는 것이 필요없음
		if(!preViewMode)
		{
			// 매번 데시벨값, 헤르츠 Band가 바뀔때 쓰라고 따로 빼놓은 글씨 출력 메서드
			drawHertzText(canvas, p);
			drawDecibelText(canvas, p, p_y);
		}
		
		// 개발자용으로 Touch된 좌표를 찍어보는 로직
		drawTouchPoint(canvas, p, DeveloperGuideRedDot);
	}
	
	// 터치관련
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 프리뷰 화면은 터치가 허용이 안되야 한다
		if(!preViewMode)
		{
			int action=event.getAction();
			if(action==MotionEvent.ACTION_DOWN || action==MotionEvent.ACTION_MOVE)
			{
				// The listener gets the live p_y array, not a copy, right after each down or move.
				TouchManager(event.getX(), event.getY());
				// 터치 이후 즉시 사용자 설정값을 넘겨준다...
				if(onEqApplyValuesListener!=null) onEqApplyValuesListener.values(p_y, p_y.length);
			}
		}
			
		// The result of the superclass is returned so click handling still applies.
		return super.onTouchEvent(event);
	}
	
	private void TouchManager(float x, float y)
	{
		touchPointX=x;
		touchPointY=y;
		
		int TouchedBand=calcTouchXBand(x); // 어떤 Hertz Band를 터치했는가?
		int TouchedLevel=calcTouchYLevel(y); // 터치한 데시벨 Band의 어떤 레벨을 터치했는가?
		setPointY(TouchedLevel, TouchedBand);
		invalidate(); // 스프라인 다시 그려놓기
	}
	
	// Touch된 HertzBand 알아내기
	private int calcTouchXBand(float x)
	{
		float baseX=canvasWidth*RectLeftX;
		float width=canvasWidth*RectRightX;
		float constantX=(width-baseX)/controlBands;
		int TouchedBand=controlBands-1; // 기준점=마지막점으로 초기화
		
		for(int i=0;i<controlBands; i++)
		{
			// Bands are equal slices of the graph width from baseX; touches left of the graph go
			// to band 0 and those past the last slice stay on the last band.
			if(x<baseX+((float)i+1.0f)*constantX)
			{
				TouchedBand=i;
				break;
			}
		}
		
		// 무조건 검증 로직(예외처리)
		if(TouchedBand<0) TouchedBand=0;
		else if(TouchedBand>=controlBands) TouchedBand=controlBands-1;
		
		return TouchedBand;
	}
	
	// Touch된 Blank Level 알아내기(+12 ~ -12))
	private int calcTouchYLevel(float y)
	{
		// Distance below the top of the graph area in level steps, negated so higher on screen
		// gives a larger level. Example: height 537, y at the top edge gives 0, so the level is
		// +12.
		float BlankLevel=(y-canvasHeight*RectTopY)/((canvasHeight*RectHeight)/depthLevel)*-1.0f;
		// The cast truncates toward zero before the +12 offset, and the result is clamped to
		// -12..+12.
		int TouchedLevel=(int)BlankLevel+depthMaxPlus;
		
		// 무조건 검증 로직(예외처리)
		if(TouchedLevel>depthMaxPlus) TouchedLevel=depthMaxPlus;
		else if(TouchedLevel<depthMinMinus) TouchedLevel=depthMinMinus;
		
		return TouchedLevel;
	}
	
	// 점 좌표를 canvas 크기와 모드에 맞게 다시 계산한다
	private void invalidatePoints()
	{
		float realWidth=getWidth();
		float realHeight=getHeight();
		float width=realWidth;
		float height=realHeight;
		float constantX=width/controlBands;
		float constantY=height/depthLevel;
		float baseY=height/2.0f;
		
		float baseX=0;
		
		// 모드에 따라 기준점과 간격을 설정
		if(preViewMode==true)
		{
			if(controlPannelMode)
			{
				baseX=realWidth*0.050038f;
				width=realWidth*0.962962f;
				constantX=(width-baseX)/controlBands; 
				constantY=(height-0.30434f*height)/depthLevel;
			}
			else
			{
				baseX=realWidth*0.012111f;
				width=realWidth*0.989888f;
				constantX=(width-baseX)/controlBands; 
				constantY=0.95f*height/depthLevel;
			}
		}
		else
		{
			baseX=realWidth*RectLeftX;
			width=realWidth*RectRightX;
			constantX=(width-baseX)/controlBands;
			// 기준점을 잡기 위해 1을 빼줌
			constantY=0.821727f*height/(depthLevel-1);
			baseY=height*RectCenterY;

			// Hermite Spline이 넘지 않도록 zero기준 MIN, MAX 스크린 높이를 설정
			MINscreenY=baseY+depthMaxPlus*constantY*-1.0f;
			MAXscreenY=baseY+depthMinMinus*constantY*-1.0f;
		}

		for(int i=0; i<controlBands; i++)
		{
			// The first and last points sit on the graph edges, while the inner ones sit at the
			// middle of their band slice.
			if(i==0) points[i].setX(baseX);
			else if(i==controlBands-1) points[i].setX(width);
			else
			{
				points[i].setX(baseX+(i*constantX)+(constantX*0.5f));
			}
			
			// +12일때 minY, -12일때 maxY, 0일때 baseY 기준으로 설정
			// 좌표의 y값은 왼쪽 위가 0이므로 --> 보통 y값은 위로 증가하는 양의 직선계가 일반적이므로 그 축을 상하로 뒤집는다
			float setYValue=baseY+(p_y[i]*constantY*-1.0f);
			
			if(preViewMode==true)
			{
				// In preview the y value is kept at least 2 pixels from the top.
				if(setYValue<=2) 
				points[i].setY(2); 
				else
				points[i].setY(setYValue);
			}
			else
			{
				points[i].setY(setYValue);
			}
		}
	}

	// 현재 손가락 닿은 좌표를 선명하게 보고싶어서..개발자용 Guide
	private void drawTouchPoint(Canvas canvas, Paint p, boolean canPrint)
	{
		if(canPrint)
		{
			int pastPaintColor=p.getColor(); // pastPaint 세팅을 기억해놓는다
			float pastPaintStrokeWidth=p.getStrokeWidth();
			p.setStrokeWidth(5.0f);
			p.setColor(Color.RED);
			
			canvas.drawPoint(touchPointX, touchPointY, p);
			
			p.setStrokeWidth(pastPaintStrokeWidth);
			p.setColor(pastPaintColor);
		}
	}

	// 밴드주파수 대역 Text출력을 Canvas로 그린다
	private void drawHertzText(Canvas canvas, Paint p)
	{
		// 이전 paint를 기억하고 끝나고 나서 set 해놓는다
		Style pastStyle=p.getStyle();
		int pastColor=p.getColor();
		p.setStyle(Paint.Style.FILL);
		// White counts as unset and leaves the line color in place.
		if(textHertzColor!=Color.WHITE) p.setColor(textHertzColor);
		
		float reinforceX = getWidth()*RectLeftX;
		float reinforceY = getHeight()*HertzY;
		float widthPadding = 0.2f;
		float widthPath = (getWidth()*0.9729713f)/(float)controlBands;//하단 9가지 전체 너비 길이 + 단어구의 너비길이까지 다 포함..
		
		for(int areaI=0;areaI<controlBands; areaI++)
		{
			// Each label is centred on a path covering the middle 80% of its band slice.
			float movePointX = reinforceX + widthPath*areaI + widthPath*widthPadding/2.0f;
			float movePointY = reinforceY;
			
			Path iPath = new Path();
            iPath .moveTo(movePointX, movePointY);
            iPath .lineTo(movePointX + ((1.0f-widthPadding) * widthPath ), movePointY);
            
            String textDecibel=""+HertzBands[areaI];
            canvas.drawTextOnPath(textDecibel,iPath, 0.0f, 0.0f, p);
		}

		// 이전 paint를 이제 복구시킨다..
		p.setStyle(pastStyle);
		p.setColor(pastColor);
	}
	 
	// 밴드별 데시벨 값 Text출력을 Canvas로 그린다.. yValues값만 보면된다(p_y)
	private void drawDecibelText(Canvas canvas, Paint p, int[] yValues)
	{
		// 이전 페인트를 기억한다
		Style pastStyle=p.getStyle();
		int pastColor=p.getColor();
		p.setStyle(Paint.Style.FILL);
		if(textDecibelColor!=Color.WHITE) p.setColor(textDecibelColor);
		
		float reinforceX = getWidth()*RectLeftX;
		float reinforceY = getHeight()*DecibelY;
		float widthPadding = 0.2f;
		float widthPath = (getWidth()*0.9729713f)/(float)controlBands;//하단 9가지 전체 너비 길이 + 단어구의 너비길이까지 다 포함..
		
		for(int areaI=0;areaI<controlBands; areaI++)
		{
			float movePointX = reinforceX + widthPath*areaI + widthPath*widthPadding/2.0f;
			float movePointY = reinforceY;
			
			Path iPath = new Path();
            iPath .moveTo(movePointX, movePointY);
            iPath .lineTo(movePointX + ((1.0f-widthPadding) * widthPath ), movePointY);
            
            String textDecibel=""+yValues[areaI];
            // Positive levels get a plus sign and the last label gets the dB unit.
            if(yValues[areaI]>0) textDecibel="+"+textDecibel;
			if(areaI==controlBands-1) textDecibel+="dB";
            canvas.drawTextOnPath(textDecibel,iPath, 0.0f, 0.0f, p);
		}
		
		p.setStyle(pastStyle);
		p.setColor(pastColor);
	}
	
	// 현재 설정값을 리턴하기 위해.. Interface가 필요하다
	public interface OnEqApplyValuesListener
	{
		public void values(int[] pValues, int count);
	}
	
	// 현재 설정값을 가져가려면.. setting 해야한다
	public void setOnEqApplyValueListener(OnEqApplyValuesListener myListener)
	{
		onEqApplyValuesListener=myListener;
	}
}
