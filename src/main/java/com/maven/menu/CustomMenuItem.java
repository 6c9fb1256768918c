package com.maven.menu;

import android.graphics.drawable.Drawable;

/**
 * Implements the Menu Items of a Menu class. It is just a data structure.
 */
public class CustomMenuItem {
	private String mCaption = null;
	private int mImageResourceId = -1;
	private int mClickImageResourceId = -1;
	private Drawable D_mImageResourceId = null;
	private Drawable D_mClickImageResourceId = null;
	private int mId = -1;

	/**
	 * Initializes a new instance of the MenuItem class.
	 * 
	 * @param caption
	 * The caption text for this MenuItem.
	 * @param imageResourceId
	 * The id of image to use as icon representation of this MenuItem.
	 * @param clickImageResourceId
	 * The id of image to use when user select this MenuItem. If it is set to -1,
	 * the imageResourceId will be used.
	 * @param id
	 * Unique id of this MenuItem.
	 */
	public CustomMenuItem(String caption , int imageResourceId ,
			int clickImageResourceId , int id) {
		// A clickImageResourceId of -1 falls back to the normal icon, so the pressed state always
		// has an id to show.
		super();
		setCaption(caption);
		setImageResourceId(imageResourceId);
		if (clickImageResourceId != -1)
			setClickImageResourceId(clickImageResourceId);
		else
			setClickImageResourceId(imageResourceId);

		setId(id);
	}

	
	/**
	 * The Drawable variant leaves the int resource ids at -1, so it is meant for the check_skin
	 * path of CustomMenu.show.
	 */
	public CustomMenuItem(String caption , Drawable imageResourceId ,
		Drawable clickImageResourceId , int id) {
		super();
		setCaption(caption);
		setImageResourceId(imageResourceId);
		// A null pressed drawable falls back to the normal drawable, so the pressed state always
		// has an image when the normal one is set.
		if (clickImageResourceId != null)
			setClickImageResourceId(clickImageResourceId);
		else
			setClickImageResourceId(imageResourceId);
		setId(id);
	
	}
	
	/**
	 * Gets or sets The caption text for this MenuItem.
	 * 
	 * @param caption
	 */
	public void setCaption(String caption) {
		mCaption = caption;
	}

	public String getCaption() {
		return mCaption;
	}

	/**
	 * Gets or sets The id of image to use as icon representation of this MenuItem.
	 * 
	 * @param imageResourceId
	 */
	public void setImageResourceId(int imageResourceId) {
		mImageResourceId = imageResourceId;
	}

	/**
	 * Gets or sets The id of image to use when user select this MenuItem.
	 * 
	 * @param clickImageResourceId
	 */
	public void setClickImageResourceId(int clickImageResourceId) {
		mClickImageResourceId = clickImageResourceId;
	}
	
	public void setImageResourceId(Drawable imageResourceId) {
		D_mImageResourceId = imageResourceId;
	}

	public void setClickImageResourceId(Drawable clickImageResourceId) {
		D_mClickImageResourceId = clickImageResourceId;
	}

	public int getImageResourceId() {
		return mImageResourceId;
	}

	public int getClickImageResourceId() {
		return mClickImageResourceId;
	}
	public Drawable getImageDrawableId() {
		return D_mImageResourceId;
	}

	public Drawable getClickImageDrawableId() {
		return D_mClickImageResourceId;
	}
	/**
	 * Gets or sets the Unique id of this MenuItem.
	 * 
	 * @param id
	 */
	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
