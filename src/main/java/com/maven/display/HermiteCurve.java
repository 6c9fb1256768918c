package com.maven.display;

import android.graphics.Canvas;
import android.graphics.Paint;

public class HermiteCurve {
    /**
     * This is e to the power -10, about 4.5e-5. Any slope below it counts as flat.
     */
    private double eps=Math.pow(Math.E, -10);
    private double pastX = 0.0;
    private double pastY = 0.0;

    private float MINscreenY=0.0f;
    private float MAXscreenY=0.0f;

    /**
     * Limits the drawn y to the range between min and max when not in preview. Both must be set
     * before drawing, because otherwise the limits stay at 0.
     */
    public void setScreenInfo(float min, float max){
        this.MINscreenY=min;
        this.MAXscreenY=max;
    }

    // Basis function for Hermite cubic polynomial
    private double h00(double t) {
        return 2*t*t*t- 3*t*t + 1;
    }

    private double h10(double t) {
        return (1f - t)*t*(1f - t);
    }

    private double h01(double t) {
        return t*t*(3f - 2*t);
    }

    private double h11(double t) {
        return t*t*(t - 1f);
    }

    /*
    @param x_src Sample x domain, must be monotonically increasing
    @param y_src Sample y values
    @param canvas Canvas object for draw()
    @param paint Paint object for draw()
    @return always true
     */

    public boolean monotonic_cubic_Hermite_spline(double[] x_src, double[] y_src, Canvas canvas, Paint paint, boolean GuideRedDot, boolean preViewMode, int dotColor) {
        pastX = x_src[0];
        pastY = y_src[0];

        int n = x_src.length;
        double[] m = new double[n];

        // End derivative
        m[0] = (y_src[1] - y_src[0])/(x_src[1] - x_src[0]);
        // The end tangents are one-sided slopes. The inner tangents average the two neighbouring
        // secant slopes.
        m[n-1] = (y_src[n-1] - y_src[n-2])/(x_src[n-1] - x_src[n-2]);

        // Derivatives 1~n-2
        for(int i=1,ilen=m.length-1;i<ilen;i++) {
            m[i] = (y_src[i] - y_src[i-1])/(2*(x_src[i] - x_src[i-1])) + (y_src[i+1] - y_src[i])/(2*(x_src[i+1] - x_src[i]));
            // At a local peak or valley the neighbouring secants differ in sign: the tangent is
            // flat, so the curve does not overshoot the sample.
            if((y_src[i] - y_src[i-1])*(y_src[i+1] - y_src[i]) < 0)
                m[i] = 0.0;
        }

        for(int i=0,ilen=n-1;i<ilen;i++) {
            double delta_k = (y_src[i+1] - y_src[i])/(x_src[i+1] - x_src[i]);

            // delta_k is zero
            if(Math.abs(delta_k) <= eps) {
                m[i+1] = 0.0;
                m[i] = 0.0;
            } else {
                double ak = m[i]/delta_k;
                double bk = m[i+1]/delta_k;

                // scale the tangents down to keep the curve monotonic
                if( ak*ak + bk*bk > 9.0 ) {
                    m[i] = (3.0/Math.sqrt(ak*ak + bk*bk))*ak*delta_k;
                    m[i+1] = (3.0/Math.sqrt(ak*ak + bk*bk))*bk*delta_k;
                }
            }
        }

        // Basic spline draw program
        for(int i=0,ilen=n-1;i<ilen;i++) {
            // The x values are truncated to whole pixels. Neighbouring points must therefore
            // differ by at least 1, or inc becomes 0 and the loop never ends.
            double cur_x = (int)x_src[i];
            double next_x = (int)x_src[i+1];
            double cur_y = y_src[i];
            double next_y = y_src[i+1];

            // Size of domain
            double h = next_x - cur_x;
            // The step is 2 % of the interval, giving about 50 line segments per interval.
            double inc = (next_x-cur_x)*0.02;

            // 50 line segments per interval
            for(double x=cur_x; x<next_x; x+=inc) {
                double t = (x-cur_x)/h;
                double y = h00(t)*cur_y + h*m[i]*h10(t) + h01(t)*next_y + h*m[i+1]*h11(t);

                if(preViewMode){
                	//no clamping in preview mode
                }
                else{
                	if(MINscreenY>y)y=MINscreenY;
                	if(MAXscreenY<y)y=MAXscreenY;
                }
                
                // Each segment starts where the last one ended, so the curve is drawn as one
                // continuous line across the intervals.
                canvas.drawLine((float)pastX, (float)pastY, (float)x, (float)y, paint);
                pastX = x;
                pastY = y;
            }
        }
        
        // The control points are drawn over the curve, and the paint is restored for the caller
        // afterwards.
        if(GuideRedDot){
        	int pastPaintColor = paint.getColor();
        	float pastPaintStrokeWidth = paint.getStrokeWidth();
        	
        	paint.setStrokeWidth(8.0f);
        	paint.setColor(dotColor);
        	
        	for(int i=0;i<n;i++){
        		canvas.drawPoint((float)x_src[i], (float)y_src[i], paint);
        	}
        	
        	//restore paint
        	paint.setColor(pastPaintColor);
        	paint.setStrokeWidth(pastPaintStrokeWidth);
        }
        
        
        return true;
    }

}
