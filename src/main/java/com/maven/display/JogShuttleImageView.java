/*
 * Turns a square image into a rotary jog dial that follows a finger around its center and reports
 * the resulting angle. On its first layout the view squares itself, decodes or takes a normal and
 * a pressed bitmap, scales both to the view, and draws the chosen one rotated into one reused
 * canvas bitmap. Touch input becomes an angle from the center, and rotateManager turns the change
 * since the last angle into a dial angle. That dial angle is clamped, snapped to a magnet point,
 * redrawn and passed to the listener. ChangeJogView swaps the bitmaps and backgrounds for a new
 * skin, and the public jog_ setters tune limits, speed, offset and magnet.
 */
package com.maven.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.maven.blueplayer.R;
import com.maven.etc.BuildConfig;

import java.util.Random;

public class JogShuttleImageView extends ImageView {
    public static final String TAG="SSH_JogShuttle_2012.04.03-1632";
    /**
     * Values for the directMove argument; rotateManager skips the listener callback when it is
     * INIT (-1).
     */
    public static final int INIT=-1;
    public static final int TRUE=1;
    public static final int FALSE=0;
    BitmapFactory.Options bfOption;
    private Toast toast;

    //可否回復相對點
    boolean mRelativeTouch=true;
    /**
     * Set only at the end of a successful init, so init does its work once and is retried on the
     * next layout if it threw.
     */
    boolean mDoInit=false;
    /**
     * True once ChangeJogView has supplied drawables; from then on init uses their bitmaps instead
     * of decoding resources.
     */
    boolean mRecentSetDrawable=false;
    //View可用長寬
    int mWidth=0,mHeight=0, mMaxSize = 0;
    //中心點
    int mCanvasCenterWidth=0,mCanvasCenterHieght=0;
    //繪圖用Bitmap
    Bitmap canvasBitmap=null;
    //image resource
    Bitmap bitmapOrg=null,bitmapTouch=null;
    //resize原圖與touch圖
    boolean applyScaleWidth=true,applyScaleHeight=true;
    /**
     * Resource ids come from initJogView; the widths and heights are read from whichever source
     * bitmaps are in use.
     */
    int bitmapRotateImageSource=0,bitmapRotateTouchImageSource=0,bitmapWidth=0,bitmapHeight=0,bitmapTouchWidth=0,bitmapTouchHeight=0;
    float scaleWidth=0f,scaleHeight=0f;
    Matrix matrix = new Matrix();
    Bitmap resizedBitmap=null,resizedTouchBitmap=null;
    Matrix scaleMatrix=new Matrix();
    //螢幕按下參數
    boolean onScreenTouching=false;
    //User是否可自訂背景圖片&第一次載入圖片
    boolean bTouchBackground=false;
    /**
     * Resource ids are used only while the matching Drawable below is null; a supplied Drawable
     * takes precedence.
     */
    int iTouchBackgroundOriginal=0;
    int iTouchBackgroundChanged=0;
    Drawable D_iTouchBackgroundOriginal=null;
    Drawable D_iTouchBackgroundChanged=null;
    //Rotate角度控制
    private Context mContext;
    /**
     * mImageAngle is the accumulated dial angle; mPastAngle is the last raw input angle that each
     * new angle is measured against.
     */
    float mImageAngle=0f,mPastAngle=0f;
    /**
     * When set, initViewScreen jumps straight to initAngle instead of starting from alphaAngle.
     */
    boolean usedInitAngle=false;
    float initAngle=0f;
    /**
     * Input deltas are divided by this, so with 2 a 30 degree finger turn moves the dial 15
     * degrees; it must not be zero.
     */
    float rotateRatio=1f;
    /**
     * Lower and upper limits of the dial angle, enforced only in relative-touch mode.
     */
    float alphaAngle=10f,betaAngle=350f;
    /**
     * Added to every angle before drawing; in absolute mode it is also subtracted from the touch
     * angle.
     */
    float twistImageAngle=-180f;
    /**
     * A dial angle within magnetRange of magnetAngle is reported and drawn as magnetAngle; a range
     * of 0 gives an empty field.
     */
    float magnetRange =0f,magnetAngle=180f;
    //Debug用Long
    long idLong=0l;

    //移動中的角度記錄
    float lastRotate=0f,lastMoveRotate=0f;
    /**
     * Set while the finger is inside the inner no-rotate circle, so the next outside move rebases
     * instead of jumping.
     */
    boolean lastCanRotateSaver=false;

    //渲染用PrePaint
    Paint pp=new Paint(Paint.ANTI_ALIAS_FLAG);
    Canvas c=new Canvas();
    Matrix ttMatrix=new Matrix();

    //最後角度,保護用
    float lastImageSetRotate=0f;

    //Layout
    LinearLayout.LayoutParams params=null;

    //jogShuttle Listener Class
    public interface OnAngleListener {
        /**
         * The second argument is false when the angle was set directly (directMove TRUE) and true
         * otherwise.
         */
        public void onAngleChanged(float degree, boolean Absolute);
    }

    OnAngleListener onAngleListener=null;

    private boolean DEBUG=false;

    public void DEBUGENABLED(boolean on) {
        this.DEBUG=on;
    }

    private void LOGI(String input) {
    }

    private void LOGE(String input) {
    }

    /**
     * Each constructor keeps the context so init can build the toast shown in gated builds.
     */
    public JogShuttleImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public JogShuttleImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.mContext = context;
    }

    public JogShuttleImageView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        this.mContext = context;
    }

    /**
     * With an init angle the dial jumps to it as a direct move. Otherwise alphaAngle*rotateRatio
     * is fed through rotateManager as a relative move. With mPastAngle 0, alpha 10 and ratio 1
     * that is a 10 degree delta, which the clamp then keeps at or above 10.
     */
    private void initViewScreen() {
        if (usedInitAngle) {
            rotateManager(initAngle, TRUE);
        }
        else rotateManager(alphaAngle*rotateRatio,FALSE);
    }

    /**
     * Only stores ids and flags; decoding happens in init on the first layout, so this must be
     * called before the view is laid out.
     */
    public void initJogView(int touchImageRId,int touchedImageRId,boolean applyScaleWidth,boolean applyScaleHeight,int backgroundRId_original,int backgroundRId_changed,boolean backgroundCanChange) {
        Random rand=new Random(System.currentTimeMillis());
        idLong=rand.nextLong();
        bitmapRotateImageSource=touchImageRId;
        bitmapRotateTouchImageSource=touchedImageRId;
        this.applyScaleWidth=applyScaleWidth;
        this.applyScaleHeight=applyScaleHeight;
        this.iTouchBackgroundOriginal=backgroundRId_original;
        this.iTouchBackgroundChanged=backgroundRId_changed;
        this.bTouchBackground=backgroundCanChange;
    }
    //增加根據改變圖片調整Size
    String nowSkin=null,beforeSkin=null;
    boolean jogCheck=true;
    /**
     * Acts only when all four drawables are non-null, and each image drawable must be a
     * BitmapDrawable or the cast throws. Scaled bitmaps are rebuilt only when the view is already
     * sized and Skin_Version differs from the previous skin; otherwise just the skin name is
     * recorded. Skin_Version must be non-null once the view is sized, since equals is called on
     * it.
     */
    public void ChangeJogView(Drawable drawableOrg,Drawable drawableTouch,Drawable dTouchBackgroundOriginal,Drawable dTouchBackgroundChanged,String Skin_Version ,boolean skin_jog_check) {
        nowSkin=Skin_Version;
        jogCheck=skin_jog_check;
        if (drawableOrg!=null&&drawableTouch!=null&&dTouchBackgroundOriginal!=null&&dTouchBackgroundChanged!=null) {
            // Only bitmaps that init decoded are this view's to recycle; those of drawables handed
            // in belong to the drawables, and a resized bitmap may be its source itself.
            boolean ownBitmaps=!mRecentSetDrawable;
            // References to the previous sources, so a resized bitmap that is the same object as
            // its old source is not recycled below.
            Bitmap oldOrg=bitmapOrg,oldTouch=bitmapTouch;
            mRecentSetDrawable=true;
            D_iTouchBackgroundOriginal=dTouchBackgroundOriginal;
            D_iTouchBackgroundChanged=dTouchBackgroundChanged;
            //============原圖============
            if (bitmapOrg!=null&&ownBitmaps) {
                // The old source bitmap that init decoded is recycled before it is replaced.
                bitmapOrg.recycle();
                bitmapOrg=null;
            }
            //get resource
            bitmapOrg=((BitmapDrawable)drawableOrg).getBitmap();

            bitmapWidth=bitmapOrg.getWidth();
            bitmapHeight=bitmapOrg.getHeight();
            //============touch圖============
            if (bitmapTouch!=null&&ownBitmaps) {
                bitmapTouch.recycle();
                bitmapTouch=null;
            }
            bitmapTouch=((BitmapDrawable)drawableTouch).getBitmap();

            bitmapTouchWidth=bitmapTouch.getWidth();
            bitmapTouchHeight=bitmapTouch.getHeight();
            if (mWidth>0&&mHeight>0) {

                // The same skin name as last time keeps the existing scaled bitmaps.
                if (!nowSkin.equals(beforeSkin)) {
                    //============原圖修改範圍============
                    scaleWidth=((float)mWidth/bitmapWidth);
                    scaleHeight=((float)mHeight/bitmapHeight);

                    // getConfig can return null for some bitmaps, so ARGB_8888 is used then.
                    Bitmap.Config bitConfig=bitmapOrg.getConfig();
                    if (bitConfig==null) {
                        bitConfig=Bitmap.Config.ARGB_8888;
                    }
                    canvasBitmap=Bitmap.createBitmap(mWidth,mHeight,bitConfig);
                    //調整至相同大小
                    scaleMatrix.reset();

                    // An axis that is not scaled keeps factor 1, so the image keeps its own size
                    // along it.
                    if (applyScaleWidth&&applyScaleHeight) {
                        scaleMatrix.postScale(scaleWidth,scaleHeight);
                    } else if (applyScaleHeight) {
                        scaleMatrix.postScale(1,scaleHeight);
                    } else if (applyScaleWidth) {
                        scaleMatrix.postScale(scaleWidth,1);
                    } else {
                        scaleMatrix.postScale(1,1);
                    }

                    // Bitmap.createBitmap may hand back its source when nothing changes, so a
                    // resized bitmap equal to the old source belongs to that source and is left
                    // alone.
                    if (resizedBitmap!=null&&resizedBitmap!=oldOrg) {
                        resizedBitmap.recycle();
                    }
                    resizedBitmap=Bitmap.createBitmap(bitmapOrg,0,0,bitmapWidth,bitmapHeight,scaleMatrix,true);
                    //============touch圖修改範圍============
                    if (resizedTouchBitmap!=null&&resizedTouchBitmap!=oldTouch) {
                        resizedTouchBitmap.recycle();
                    }
                    resizedTouchBitmap=Bitmap.createBitmap(bitmapTouch,0,0,bitmapTouchWidth,bitmapTouchHeight,scaleMatrix,true);
                    //============背景圖============
                    try {
                        setBackgroundDrawable(D_iTouchBackgroundOriginal);
                    } catch (Exception e) {
                        LOGE("Invalid iTouchBackgroundOriginal Id");
                    }
                    // Reapplies the starting angle, which also redraws into the new canvas bitmap.
                    initViewScreen();
                    invalidate();
                    beforeSkin=nowSkin;
                } else {
                    beforeSkin=nowSkin;
                }
            } else {
                // Not sized yet: init will scale these bitmaps on first layout, because
                // mRecentSetDrawable now stops it from decoding resources.
                beforeSkin=nowSkin;
            }
        }
    }

    /**
     * Right and bottom are both set to the smaller of the two coordinates before the superclass
     * lays out, then init runs its one-time setup.
     */
    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom) {
        //修改成正方形
        if (right!=bottom) {
            if (right<bottom) {
                bottom=right;
            } else {
                right=bottom;
            }
        }
        super.onLayout(changed,left,top,right,bottom);
        init();
    }

    /**
     * The full specs are compared first; when they differ, the one with the smaller size is used
     * for both sides. For example, EXACTLY 300 against AT_MOST 500 gives EXACTLY 300 twice.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        // The spec with the smaller size is used for both sides.
        if (widthMeasureSpec!=heightMeasureSpec) {
            if (MeasureSpec.getSize(widthMeasureSpec)<MeasureSpec.getSize(heightMeasureSpec)) {
                heightMeasureSpec=widthMeasureSpec;
            } else {
                widthMeasureSpec=heightMeasureSpec;
            }
        }
        //修改成正方形
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    /**
     * Any exception is swallowed and mDoInit stays false, so a later layout tries again.
     */
    private void init() {
        try {
            if (!mDoInit) {
                LOGI("init()");
                toast = Toast.makeText(mContext,getResources().getString(R.string.paid_only),Toast.LENGTH_SHORT);
                mWidth=getWidth();
                mHeight=getHeight();
                // Taken before InitLayout squares the sizes, so it holds the larger original side.
                mMaxSize = Math.max(mWidth,mHeight);
                // Must run before the centers are computed, because it shrinks mWidth or mHeight
                // to the smaller side.
                InitLayout();
                //取得中心
                mCanvasCenterWidth=mWidth/2;
                mCanvasCenterHieght=mHeight/2;
                bfOption=new BitmapFactory.Options();
                //設定rom空間不足:等等不夠用要處理
                bfOption.inPurgeable=true;
                //設定轉換時抖焦處理
                bfOption.inDither=true;
                //完整decode圖片
                bfOption.inJustDecodeBounds=false;

                // A fresh Options has outWidth and outHeight of 0, so the ratio is infinite.
                // Math.round then gives Long.MIN_VALUE, the int cast gives 0, and the sample size
                // comes out as 1, i.e. full resolution.
                int inss=(int)Math.pow(2,(int)Math.round(Math.log((double)mMaxSize/Math.max(bfOption.outHeight,bfOption.outWidth))/Math.log(0.5)));
                bfOption.inSampleSize=inss;

                LOGI("inSampleSize:"+inss);

                // Resources are decoded only when ChangeJogView has not already supplied bitmaps.
                if (!mRecentSetDrawable) {
                    //如有則回傳
                    bitmapOrg=BitmapFactory.decodeResource(getResources(),bitmapRotateImageSource,bfOption);
                    //取得Image的寬高
                    bitmapWidth=bitmapOrg.getWidth();
                    bitmapHeight=bitmapOrg.getHeight();
                    bitmapTouch=BitmapFactory.decodeResource(getResources(),bitmapRotateTouchImageSource,bfOption);
                    bitmapTouchWidth=bitmapTouch.getWidth();
                    bitmapTouchHeight=bitmapTouch.getHeight();
                }

                //============原圖修改範圍============
                //調整至相同長寬
                scaleWidth=((float)mWidth/bitmapWidth);
                scaleHeight=((float)mHeight/bitmapHeight);

                Bitmap.Config bitConfig=bitmapOrg.getConfig();
                if (bitConfig==null) {
                    bitConfig=Bitmap.Config.ARGB_8888;
                }
                canvasBitmap=Bitmap.createBitmap(mWidth,mHeight,bitConfig);
                //調整至相同大小
                scaleMatrix.reset();

                if (applyScaleWidth&&applyScaleHeight) {
                    scaleMatrix.postScale(scaleWidth,scaleHeight);
                } else if (applyScaleHeight) {
                    scaleMatrix.postScale(1,scaleHeight);
                } else if (applyScaleWidth) {
                    scaleMatrix.postScale(scaleWidth,1);
                } else {
                    scaleMatrix.postScale(1,1);
                }

                resizedBitmap=Bitmap.createBitmap(bitmapOrg,0,0,bitmapWidth,bitmapHeight,scaleMatrix,true);
                //============touch圖修改範圍============
                resizedTouchBitmap=Bitmap.createBitmap(bitmapTouch,0,0,bitmapTouchWidth,bitmapTouchHeight,scaleMatrix,true);
                //============背景圖============
                try {
                    // A drawable from ChangeJogView wins over the resource id.
                    if (D_iTouchBackgroundOriginal==null) {
                        setBackgroundResource(iTouchBackgroundOriginal);
                    } else {
                        setBackgroundDrawable(D_iTouchBackgroundOriginal);
                    }
                } catch (Exception e) {
                    LOGE("Invalid iTouchBackgroundOriginal Id");
                }

                // Needs canvasBitmap and the resized bitmaps, so it must come after they are
                // created.
                initViewScreen();

                LOGI("Init() width:"+mWidth+",height:"+mHeight+",widthCorrect:"+mCanvasCenterWidth+",heightCorrect:"+mCanvasCenterHieght);
                //在已改變 View 大小時才會啟動此項
                //當Layout完成後即執行init
                mDoInit=true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * In market builds that are not pro, a touch only shows the toast and goes to ImageView's
     * default handling, so the dial never turns. Otherwise DOWN, MOVE and UP are consumed, and
     * other actions go to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (BuildConfig.IS_MARKET != 0 && !BuildConfig.IS_PRO) {
            if (toast != null) {
                toast.show();
            }
            return super.onTouchEvent(event);
        }
        else {
            float rotate=0f;
            int action=event.getAction();
            //取得點(x,y)
            float w1=event.getX();
            float h1=event.getY();
            touchDistanceToCenter(mCanvasCenterWidth,mCanvasCenterHieght,w1,h1);
            // On press the background switches to the pressed image.
            if (action==MotionEvent.ACTION_DOWN) {
                //設定按下狀態縮放圖
                //============背景圖============
                try {
                    if (D_iTouchBackgroundChanged==null) {
                        setBackgroundResource(iTouchBackgroundChanged);
                    } else {
                        setBackgroundDrawable(D_iTouchBackgroundChanged);
                    }
                } catch (Exception e) {
                    LOGE("Invalid iTouchBackgroundOriginal Id");
                }

                // In relative mode the press marks the view as touched, so redraws use the pressed
                // bitmap. It also makes the finger angle the new base, so the first move turns by
                // its delta and does not jump.
                if (mRelativeTouch) {
                    rotate=getRealRotate(mCanvasCenterWidth,mCanvasCenterHieght,w1,h1);
                    onScreenTouching=true;
                    LOGI("action rotate:"+rotate);
                    changeImageRotate(lastImageSetRotate);
                    mPastAngle=rotate;
                }
            } else if (action==MotionEvent.ACTION_MOVE||action==MotionEvent.ACTION_UP) {
                rotate=getRealRotate(mCanvasCenterWidth,mCanvasCenterHieght,w1,h1);
                // Absolute mode removes the image offset so the image's head follows the finger.
                if (!mRelativeTouch) {
                    rotate-=twistImageAngle;
                }
                //按鍵彈開判斷
                if (action==MotionEvent.ACTION_UP) {
                    // Cleared before the redraw below, so the final frame of a release uses the
                    // normal bitmap.
                    onScreenTouching=false;
                }
                boolean canRotate=true;
                //距離scope判斷
                float distance=touchDistanceToCenter(mCanvasCenterWidth,mCanvasCenterHieght,w1,h1);
                // Touches within a quarter of the width from the center are ignored, because atan2
                // swings wildly near the center; a 400 px view ignores the inner 100 px.
                if (distance<(mWidth/4)) {
                    canRotate=false;
                }

                if (canRotate) {
                    // First move back outside the inner circle: redraw at the held angle and
                    // rebase instead of rotating.
                    if (lastCanRotateSaver) {
                        changeImageRotate(lastImageSetRotate);
                        lastMoveRotate=lastImageSetRotate;
                        lastCanRotateSaver=false;
                        // The next move turns by its delta from here, not from where the finger
                        // entered the dead zone.
                        mPastAngle=rotate;
                    } else {
                        rotateManager(rotate,FALSE);
                        lastMoveRotate=rotate;
                    }
                } else {
                    // Inside the inner circle the image stays at its last angle and the flag makes
                    // the next outside move rebase.
                    changeImageRotate(lastImageSetRotate);
                    lastCanRotateSaver=true;
                }
                //按鍵彈開後回復
                if (action==MotionEvent.ACTION_UP) {
                    //============背景圖============
                    try {
                        if (D_iTouchBackgroundOriginal==null) {
                            setBackgroundResource(iTouchBackgroundOriginal);
                        } else {
                            setBackgroundDrawable(D_iTouchBackgroundOriginal);
                        }
                    } catch (Exception e) {
                        LOGE("Invalid iTouchBackgroundOriginal Id");
                    }
                }
            } else {
                return super.onTouchEvent(event);
            }
            return true;
        }

    }


    //Set DirectRotate
    public void jog_setOnlyInitRotate(float initAngle) {
        LOGI("jog_setOnlyInitRotate("+initAngle+")");
        jog_setRotate(initAngle,TRUE);
        usedInitAngle=true;
        this.initAngle=initAngle;
    }

    //TODO 改為旋轉角度
    public void jog_setRotate(float mRealRotate,int directMove) {
        LOGI("jog_setRotate("+mRealRotate+",directMove:"+directMove+")");

        if (canvasBitmap==null) {
            if (!mDoInit) {
                usedInitAngle=true;
                initAngle=mRealRotate;
            }
        } else {
            //非直接移動時,以上次角度做偏移
            if (directMove==FALSE) {
                mRealRotate+=mPastAngle;
            }
            rotateManager(mRealRotate,directMove);
        }
    }

    //TODO開始&結束角度Rotate
    public void jog_setStartAndEndRotate(float startRotate,float endRotate) {
        if (startRotate>0f) {
            alphaAngle=startRotate;
        } else {
            LOGE("Error startRotate Value, 0 <= startRotate <=360");
        }
        if (endRotate>0f) {
            betaAngle=endRotate;
        } else {
            LOGE("Error endRotate Value, 0 <= endRotate <=360");
        }
    }

    //TODO 控制速度(魔術)
    public void jog_setMoveRatio(float moveRatio) {
        this.rotateRatio=moveRatio;
    }

    //TODO RotateImage的檔案預設頭所在角度, 如 180 頭朝下
    public void jog_setTwistRotate(float twistRotate) {
        this.twistImageAngle=twistRotate;
    }

    //TODO 可否使用相對移動
    public void jog_setCanRelativeTouch(boolean canRelativeTouch) {
        this.mRelativeTouch=canRelativeTouch;
    }

    //TODO 改變Magnet吸附點
    public void jog_setOverrideMagnetPoint(float overrideMagnetPoint,float magnetScope) {
        magnetAngle=overrideMagnetPoint;
        magnetRange =magnetScope;
    }

    /**
     * The delta from mPastAngle is cut to the shorter way round and divided by rotateRatio. For
     * example, 350 to 10 gives -340, which becomes +20, and ratio 1 adds 20 to the dial angle. The
     * result is clamped in relative mode, snapped by the magnet, then overridden by the raw value
     * for direct moves. It is then drawn and reported.
     */
    private void rotateManager(float mRealRotate,int directMove) {
        boolean bMove=directMove==TRUE?true:false;
        //差距角度
        float mAdjustRotate=0f;

        float distance=mRealRotate-mPastAngle;
        mAdjustRotate=finalRotateAdjust(distance);
        float addAngle=mAdjustRotate/rotateRatio;
        //當前角度記錄
        mImageAngle+=addAngle;
        if (mRelativeTouch) {
            //不準跳!
            if (mImageAngle<alphaAngle) {
                mImageAngle=alphaAngle;
            } else if (mImageAngle>betaAngle) {
                mImageAngle=betaAngle;
            }
        }
        mPastAngle=mRealRotate;

        //Do magnet
        float resultAngle=magnetProcess(mImageAngle);
        if (bMove) {
            resultAngle=mRealRotate;
            mImageAngle=mRealRotate;
        }

        //do change look
        changeImageRotate(resultAngle);

        //return Function
        if (directMove!=-1&&onAngleListener!=null) onAngleListener.onAngleChanged(resultAngle,!bMove);
    }

    /**
     * Reads the field mImageAngle; the argument passed by rotateManager is that same value.
     */
    private float magnetProcess(float image_angle) {
        LOGI("magnet");
        return inMagnetField(magnetAngle,mImageAngle)?magnetAngle:mImageAngle;
    }

    /**
     * Wraps the field bounds into 0..360 and tests the one or two pieces. Magnet 10 with range 20
     * gives bounds 30 and -10→350, so [0,30] and [350,360] are tested. A top of exactly 360 is not
     * wrapped.
     */
    private boolean inMagnetField(float magnet_angle,float nowImage_angle) {
        float topFieldLine,bottomFieldLine;
        boolean topFieldLineExist=false,bottomeFieldLineExist=false;
        topFieldLine=magnet_angle+ magnetRange;
        if (topFieldLine>360) {
            topFieldLine=topFieldLine%360;
            topFieldLineExist=true;
        }
        bottomFieldLine=magnet_angle- magnetRange;
        if (bottomFieldLine<0) {
            bottomFieldLine=bottomFieldLine+360;
            bottomeFieldLineExist=true;
        }
        boolean inRrange=false;
        if (!topFieldLineExist&&!bottomeFieldLineExist) {
            inRrange|=positiveRangePart(topFieldLine,bottomFieldLine,magnet_angle,nowImage_angle);
        } else {
            inRrange|=positiveRangePart(topFieldLine,0,magnet_angle,nowImage_angle);
            inRrange|=positiveRangePart(360,bottomFieldLine,magnet_angle,nowImage_angle);
        }
        return inRrange;
    }

    /**
     * Bounds are swapped into order and tested inclusively; equal bounds form an empty range and
     * return false.
     */
    private boolean positiveRangePart(float positiveTop,float positiveBottom,float magnet_angle,float image_angle) {
        boolean inRrange=false;
        if (positiveTop==positiveBottom) {
            return inRrange;
        } else if (positiveTop<positiveBottom) {
            float positiveTemp=positiveTop;
            positiveTop=positiveBottom;
            positiveBottom=positiveTemp;
        }
        inRrange=positiveTop>=image_angle&&positiveBottom<=image_angle;
        return inRrange;
    }

    /**
     * Chooses the shorter arc. For example, +300 has mirror -60, so -60 is returned, and -300
     * becomes +60. At ±180 both arcs are equal and the input is kept.
     */
    private float finalRotateAdjust(float legacyRotate) {
        float mirrorRotate=360f-Math.abs(legacyRotate);
        if (legacyRotate>0) {
            mirrorRotate=mirrorRotate*-1f;
        }
        LOGI("mirror:"+mirrorRotate+",legacy:"+legacyRotate);
        if (Math.abs(mirrorRotate)<Math.abs(legacyRotate)) {
            legacyRotate=mirrorRotate;
            LOGI("mirror:"+legacyRotate);
        } else {
            LOGI("legacy:"+legacyRotate);
        }
        return legacyRotate;
    }

    /**
     * Stores the angle without the offset, then draws it with twistImageAngle added.
     */
    private void changeImageRotate(float rotate) {
        //記錄著上次設定角度
        lastImageSetRotate=rotate;
        RectAngle(rotate+twistImageAngle);
        LOGI("Relative Rotate : "+rotate);
    }

    //TODO rotate角度 以點中心(w/2,h/2)旋轉
    private void RectAngle(float rotate) {
        DrawOnCanvasBitmap(360f-rotate);
        this.setImageBitmap(canvasBitmap);
    }

    //TODO 產生Angle的Bitmap
    private void DrawOnCanvasBitmap(float rotate) {
        long a=System.currentTimeMillis();
        LOGI("time1:"+(System.currentTimeMillis()-a));

        LOGI("action lastImageSetRotate:"+lastImageSetRotate);
        //清除Canvas
        canvasBitmap.eraseColor(Color.TRANSPARENT);
        LOGI("time2:"+(System.currentTimeMillis()-a));
        c.setBitmap(canvasBitmap);
        pp.setFilterBitmap(true);
        pp.setDither(true);

        LOGI("time3:"+(System.currentTimeMillis()-a));

        //取得角度matrix
        ttMatrix.reset();
        ttMatrix.postRotate(rotate,mWidth/2,mHeight/2);

        LOGI("time4:"+(System.currentTimeMillis()-a));
        //將調整完原始Bitmap(由scaleMatirx)繪至canvas中
        if (onScreenTouching) c.drawBitmap(resizedTouchBitmap,ttMatrix,pp);
        else c.drawBitmap(resizedBitmap,ttMatrix,pp);

        LOGI("time5:"+(System.currentTimeMillis()-a));
    }

    //TODO 目標將畫面調整呈正方形Layout
    private void InitLayout() {
        if (mWidth>mHeight) {
            params=new LinearLayout.LayoutParams(mHeight,mHeight);
            mWidth=mHeight;

        } else {
            params=new LinearLayout.LayoutParams(mWidth,mWidth);
            mHeight=mWidth;
        }
        post(new Runnable() {
            @Override
            public void run() {
                setLayoutParams(params);
            }
        });
    }

    /**
     * @param w1 中心x
     * @param h1 中心y
     * @param w2 Touchx
     * @param h2 touchy
     * @return 距離
     */
    private float touchDistanceToCenter(float w1,float h1,float w2,float h2) {
        double a=Math.pow(Math.abs((w1-w2)),2);
        double b=Math.pow(Math.abs((h1-h2)),2);
        double c=Math.sqrt(a+b);
        LOGI("distance c:"+c+",w/4:"+mWidth/4);
        return (float)c;
    }

    //取得當前角度
    private float getRealRotate(float w1,float h1,float w2,float h2) {
        float rotate;
        rotate=(float)(Math.atan2(YgetCenterMinusTouch(h1,h2),XgetTouchMinusCenter(w2,w1))*180/Math.PI);
        if (rotate<0) {
            rotate+=360f;
        }
        return rotate;
    }

    //工具結果

    private float XgetTouchMinusCenter(float X2,float X1) {
        return X2-X1;
    }

    private float YgetCenterMinusTouch(float Y1,float Y2) {
        return Y1-Y2;
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnAngleListener(OnAngleListener onAngleListener) {
        this.onAngleListener=onAngleListener;
    }

}
