/*
 * A LayoutInflater factory that creates only the options menu's item views itself and paints them
 * one fixed background colour. For any other view name, or when creating the view fails, it
 * returns null, and the inflater then creates the view in its usual way.
 */
package com.maven.etc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Gives the options menu's item views the player's dark background; every other view is left to
 * the inflater.
 */
public class ViewFactory implements LayoutInflater.Factory {
	private static final String MENU_ITEM_VIEW = "com.android.internal.view.menu.IconMenuItemView";
	private final LayoutInflater inflater;

	public ViewFactory(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (!MENU_ITEM_VIEW.equals(name))
			return null;
		try {
			View view = inflater.createView(name, null, attrs);
			view.setBackgroundColor(Color.rgb(0x22, 0x30, 0x3C));
			return view;
		} catch (InflateException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
