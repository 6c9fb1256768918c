/*
 * Shows a number as two digit images by building drawable names such as "value_large_" plus a
 * digit and resolving them by name in the given package. Each method splits its value into tens
 * and ones with integer division, so it is meant for 0 to 99; a negative value gives negative
 * digits and a value of 100 or more gives a tens digit above 9. When check_skin is set, names are
 * resolved in the resources of the supplied context and the drawable is set directly; otherwise
 * the activity's resources are used and only the resource id is passed on.
 */
package com.maven.effects;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

public class EffectUtils {

	/**
	 * 
	 * small, large 숫자 image format 만듦
	 * 
	 * @param activity
	 * @param ivTen
	 * @param ivOne
	 * @param number
	 * @param isLarge
	 * @param packageName
	 * @param check_skin
	 * @param context
	 */
	public static void setNumberImageFormat(
			Activity activity,
			ImageView ivTen, 
			ImageView ivOne, 
			int number, 
			boolean isLarge,
			String packageName,
			boolean check_skin, 
			Context context)
	{
		Resources resource = activity.getResources();
		// For 47 this gives tens 4 and ones 7; for 5 it gives tens 0, so a leading zero image is
		// shown.
		int numberTen = number / 10;
		int numberOne = number % 10;

		if( check_skin )
		{
			// From here on packageName is looked up in the context's resources, not the
			// activity's.
			resource = context.getResources();

			if( isLarge )
			{
				ivOne.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_large_" + numberOne, "drawable", packageName)) );
				ivTen.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_large_" + numberTen, "drawable", packageName)) );
			}
			else
			{
				ivOne.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_small_" + numberOne, "drawable", packageName)) );
				ivTen.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_small_" + numberTen, "drawable", packageName)) );
			}
		}
		else
		{
			if( isLarge )
			{
				// The image view receives an id and loads the drawable itself.
				ivTen.setImageResource( resource.getIdentifier("value_large_" + numberTen, "drawable", packageName) );
				ivOne.setImageResource( resource.getIdentifier("value_large_" + numberOne, "drawable", packageName) );
			}
			else
			{
				ivTen.setImageResource( resource.getIdentifier("value_small_" + numberTen, "drawable", packageName) );
				ivOne.setImageResource( resource.getIdentifier("value_small_" + numberOne, "drawable", packageName) );
			}
		}
	}

	/**
	 * 
	 * effect UI 에서 사용하는 number format 만듦
	 * 
	 * @param activity
	 * @param ivTen
	 * @param ivOne
	 * @param number
	 * @param packageName
	 * @param check_skin
	 * @param context
	 */
	public static void setEffectNumberImageFormat(
			Activity activity,
			ImageView ivTen, 
			ImageView ivOne, 
			int number,
			String packageName, 
			boolean check_skin, 
			Context context)
	{
		// Same split as setNumberImageFormat but with no size part in the name, so 12 maps to
		// "value_1" and "value_2".
		Resources resource = activity.getResources();
		int numberTen = number / 10;
		int numberOne = number % 10;

		if( check_skin )
		{
			resource = context.getResources();

			ivOne.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_" + numberOne, "drawable", packageName)) );
			ivTen.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_" + numberTen, "drawable", packageName)) );
		}
		else
		{
			ivOne.setImageResource( resource.getIdentifier("value_" + numberOne, "drawable", packageName) );
			ivTen.setImageResource( resource.getIdentifier("value_" + numberTen, "drawable", packageName) );
		}
	}

	/** 
	 * 
	 * number * 2 + 4 로 변환한 값을 number format 으로 만듦
	 * 
	 * @param activity
	 * @param ivTen
	 * @param ivOne
	 * @param number
	 * @param packageName
	 * @param check_skin
	 * @param context
	 */
	public static void setXTXNumberImageFormat(
			Activity activity,
			ImageView ivTen, 
			ImageView ivOne, 
			int number, 
			String packageName,
			boolean check_skin, 
			Context context)
	{
		Resources resource = activity.getResources();
		// The value is mapped before splitting: 3 becomes 3*2+4 = 10, shown as tens 1 and ones 0;
		// 0 becomes 4 and is shown with a leading zero.
		int forkedNumber = number * 2 + 4;
		int numberTen = forkedNumber / 10;
		int numberOne = forkedNumber % 10;

		if( check_skin )
		{
			resource = context.getResources();

			ivOne.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_" + numberOne, "drawable", packageName)) );
			ivTen.setImageDrawable( resource.getDrawable( resource.getIdentifier("value_" + numberTen, "drawable", packageName)) );
		}
		else
		{
			ivOne.setImageResource( resource.getIdentifier("value_" + numberOne, "drawable", packageName) );
			ivTen.setImageResource( resource.getIdentifier("value_" + numberTen, "drawable", packageName) );
		}
	}
}
