package com.valnoro.api.sdk.enums;

/**
 * Each number equals the ordinal. In entries 6 to 11, {0} is the user and {1} is the room, folder
 * or module, so arguments must be passed in that order.
 */
public enum GroupActionType {

	// 0
	CREATE_GROUP,

	// 1
	DELETE_GROUP,

	// 2
	ADD_ENTITY,

	// 3
	REMOVE_ENTITY,

	// 4
	RENAME_GROUP,

	// 5
	EDIT_ACTIVE_DIR_DETAILS,

	// 6 The user {0} was added to the {1} room. The user is accessible to all the users in the group.
	USER_ADDED_TO_ROOM,

	// 7 The user {0} was removed from the {1} room. The user is no longer accessible to all the users in the group.
	USER_REMOVED_FROM_ROOM,

	// 8 The user {0} was added to the {1} folder. The user is accessible to all the users in the group.
	USER_ADDED_TO_FOLDER,
 
	// 9 The user {0} was removed from the {1} folder. The user is no longer accessible to all the users in the group.
	USER_REMOVED_FROM_FOLDER,
 
	// 10 The user {0} was set as manager of the group for the {1} module.
	USER_SET_MANAGER,
 
	// 11 The user {0} was removed as manager of the group for the {1} module.
	USER_UNSET_MANAGER;

}
