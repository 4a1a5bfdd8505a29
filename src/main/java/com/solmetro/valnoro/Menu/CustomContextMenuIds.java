/*
 * Distinct integer action ids from 1 to 14; values like these fit ContextMenuItem's menu id, which
 * CustomContextMenu sets as the row's view id and reports back as actionId.
 */
package com.solmetro.valnoro.Menu;

public class CustomContextMenuIds {
	/**
	 * Numbering starts at 1, so no id equals ContextMenuItem's default of -1.
	 */
	public static final int SAVE_FOR_OFFLINE                 = 1;
	public static final int REMOVE_FROM_OFFLINE              = 2;
	public static final int SHARE_WORKSPACE                  = 3;
	public static final int SEND_COPY                        = 4;
	public static final int SHARE_WITHIN_WORKSPACE           = 5;
	public static final int EDIT_WITH_SRE                    = 6;
	public static final int REPLY                            = 7;
	public static final int EDIT_WITH_SMART_OFFICE           = 8;
	public static final int VIEW_WITH_SRE                    = 9;
	public static final int VIEW_WITH_SMART_OFFICE           = 10;
	public static final int OPEN_WITH                        = 11;
	public static final int DELETE                           = 12;
	public static final int MOVE                             = 13;
	public static final int RENAME                           = 14;
}
