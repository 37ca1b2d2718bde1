/*
 * Serializable record for one drama row; ID is set only when read from the table.
 */
package com.app.database;

import java.io.Serializable;

public class Drama implements Serializable {
	public String ID;
	public String Title;
	public String Thumbnail;
	public String URL;
	public String Size;
}
