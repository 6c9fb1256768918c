/*
 * Draws a smooth curve through the given points on an Android Canvas as a monotone cubic Hermite
 * spline. It sets a tangent at each point, scales tangents so no segment overshoots, then draws
 * each segment as about 50 short lines. pastX and pastY hold the last drawn point across segments
 * and are reset to the first point on each call.
 */
package com.maven.display;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class EQHermite
{
	// 코드용 기본 변수
	public static double pastX=0.0;
	public static double pastY=0.0;
	/**
	 * e to the power -10, about 4.5e-5; secant slopes within it count as flat.
	 */
	public static double eps=Math.pow(Math.E,-10);
	
	public static double h00(double t){return 2*t*t*t-3*t*t+1;}
	public static double h10(double t){return (1-t)*t*(1-t);}
	public static double h01(double t){return t*t*(3-2*t);}
	public static double h11(double t){return t*t*(t-1);}
	
	public static boolean monotonic_cubic_Hermite_spline(double[] x_src, double[] y_src, Canvas canvas, Paint paint, boolean GuideRedDot, boolean preViewMode)
	{
		pastX=x_src[0];
		pastY=y_src[0];
		// m 은 각 점에서의 기울기

		int n=x_src.length;
		double[] m=new double[n];
		// End tangents are one-sided secants, so at least two points are required.
		m[0]=(y_src[1]-y_src[0])/(x_src[1]-x_src[0]);
		m[n-1]=(y_src[n-1]-y_src[n-2])/(x_src[n-1]-x_src[n-2]);
		for(int k=1; k<n-1; k++){
			m[k] = (y_src[k] - y_src[k-1])/(2*(x_src[k] - x_src[k-1]))+(y_src[k+1] - y_src[k])/(2*(x_src[k+1] - x_src[k]));
			// A local peak or valley gets a flat tangent, so the curve does not overshoot it.
			if((y_src[k] - y_src[k-1])*(y_src[k+1] - y_src[k]) < 0)
				m[k] = 0;
		}
		// 단조성을 유지하도록 기울기를 보정
		for(int k=0 ; k<n-1 ; k++){
			double delta_k = (y_src[k+1] - y_src[k])/(x_src[k+1] - x_src[k]);
			if (Math.abs(delta_k) <= eps)
			   m[k+1] = m[k] = 0; 
			else{
			   double a_k = m[k]/delta_k;
			   double b_k = m[k+1]/delta_k; 
			   // Outside the circle of radius 3, (a, b) is scaled back onto it with its direction
			   // kept. For example, a=3 and b=4 give radius 5, so both are scaled by 3/5 to 1.8
			   // and 2.4.
			   if(a_k*a_k + b_k*b_k > 9){
			      m[k]=3/Math.sqrt(a_k*a_k + b_k*b_k)*a_k*delta_k;
			      m[k+1] = 3/Math.sqrt(a_k*a_k + b_k*b_k)*b_k*delta_k;
			   }
			}
		}

		for(int k=0; k<n-1; k++)
		{
			// Truncating to int makes the x positions whole pixels.
			double cur_x=(int)x_src[k];
			double next_x=(int)x_src[k+1];
			double cur_y=y_src[k];
			double next_y=y_src[k+1];
			double h=next_x-cur_x;
			double inc = (next_x - cur_x)*0.02;
			
			// Stops before next_x, where the following segment starts.
			for(double x=cur_x; x<next_x; x+=inc)
			{
				double t = (x - cur_x)/h;
				double y = h00(t)*cur_y + m[k] * h * h10(t) + h01(t)*next_y + m[k+1] * h * h11(t);
				
				if(!preViewMode)
				{
					if(EQLineCanvasView.MINscreenY>y) y=EQLineCanvasView.MINscreenY;
					if(EQLineCanvasView.MAXscreenY<y) y=EQLineCanvasView.MAXscreenY;
				}

				canvas.drawLine((float)pastX, (float)pastY, (float)x, (float)y, paint);
				pastX=x;
				pastY=y;
			}
		
		}

		// 개발자용 붉은 점 표시
		if(GuideRedDot)
		{
			int pastPaintColor = paint.getColor();
			paint.setColor(Color.RED);

			for(int l=0; l<n; l++)
			{
				canvas.drawPoint((float)x_src[l], (float)y_src[l], paint);
			}
			
			paint.setColor(pastPaintColor);
			return true;
		}

		return true;
	}

}
