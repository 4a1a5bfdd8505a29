/*
 * Pairs an item id, title and icon with the ImageView that shows the icon. The drawable is set on
 * that view at construction and on every setIcon, unless the view or the drawable is null. The
 * title is only stored here, and setEnabled returns false when there is no view to change.
 */
package com.solmetro.valnoro.Menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class CustomMenuItem {
	private String    title;
	private Drawable  icon;
	private ImageView iconView;
	private int 	  itemId  = -1;

	public CustomMenuItem(int id, String title, ImageView iv, Drawable icon) {
		this.title  = title;
		this.icon   = icon;
		this.itemId = id;
		this.iconView = iv;

		setItemIcon(icon);
	}

	public void setTitle(String title) 	{ this.title = title; }
	public String getTitle() 	      	{ return this.title; }
	public void setIcon(Drawable icon) 	{ 
		this.icon = icon;
		setItemIcon(icon);
	}
	public Drawable getIcon() { return this.icon; }
	public int getId()   	  { return itemId; }
	public View getView()	  { return iconView;}

	public boolean setEnabled(boolean enabled) {
	    if (iconView == null)
	        return false;

	    iconView.setEnabled(enabled);
	    return true;
	}

	private void setItemIcon(Drawable icon) {
		if (iconView == null || icon == null)
			return;

		iconView.setImageDrawable(icon);
	}
}
