/*
 * Shared string key constants for paging, user, task, extension, total and task-data fields, so
 * that every class referencing them uses one spelling.
 */
package com.valnolio.custom.interfaces;

public interface LGOMKeys {

	static public final String PAGENO = "pageNO";
	static public final String PAGELIMIT = "pageLimit";
	static public final String USERID = "userID";
	static public final String TASK = "task";
	static public final String LGOM = "lgom";
	static public final String EXTNAME = "extName";
	static public final String EXTVIEW = "extView";
	static public final String EXTTASK = "extTask";
	static public final String TOTAL = "total";
	static public final String TASKDATA = "taskData";
	static public final String USER_NAME = "user_name";
	
}
