/*
 * Holds the title and integer menu id for one CustomContextMenu row; a null title makes that row
 * show no text.
 */
package com.solmetro.valnoro.Menu;

public class ContextMenuItem {
	private String title;
	private int menuId = -1;

	public ContextMenuItem(int menuId, String title) {
		this.title = title;
		this.menuId = menuId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return this.title;
	}

	public void setMenuId(int menuId) 	{ this.menuId = menuId; }
	public int  getMenuId() 			{ return menuId; }
}
