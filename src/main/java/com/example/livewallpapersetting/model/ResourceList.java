/*
 * Response record with a title, an error code and message, a type, and three AppResource lists.
 */
package com.example.livewallpapersetting.model;

import java.util.List;

public class ResourceList {
	
	public String title;
	public int error_code;
	public String error;
	public int type;
	public List<AppResource> listdata;
	public List<AppResource> addata;
	public List<AppResource> redata;

}
