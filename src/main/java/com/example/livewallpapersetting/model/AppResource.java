/*
 * Plain public-field record for one listed resource: ids and types, name, icon URL, version,
 * package and size.
 */
package com.example.livewallpapersetting.model;

public class AppResource {

	public int id;
	public int type;
	public int retype;
	public String name;
	public String iconurl;
	public int version_code;
	public String version;
	public String package_name;
	public int filesize;
	public String adpic;

}
