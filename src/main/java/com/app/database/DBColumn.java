/*
 * Column names used to create, fill and read the drama table, keeping all three matched.
 */
package com.app.database;

public class DBColumn {
	
	interface DramaColumn {		
		public static final String DRAMA_TITLE = "Title";
		public static final String DRAMA_THUMBNAIL = "Thumbnail";
		public static final String DRAMA_URL = "URL";
		public static final String DRAMA_SIZE = "Size";
	}
}
