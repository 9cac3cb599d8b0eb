/*
 * Holds one app record as public mutable string fields plus an int rId; the four-argument
 * constructor fills the identifying fields and the no-argument one leaves every field at its
 * default.
 */
package com.fenvatia.android.bcr.vo;

public class AppInfo {
	
	public int rId;
	public String name;
	public String pageageName;
	public String cNum;
	public String fileid;
	public String image01;
	public String isadd;
	public String filepath;
	public String introduction;
	public String manufacturer;
	public String downnum;
	public String recommendtime;
	public String filename;
	public String version;
	public String logo;
	public String rating;
	public String updatetime;
	public String filesize;
	public String image02;
	public String score;
	public String packagename;
	public String fees;
	
	/**
	 * Sets only rId, name, pageageName and cNum; every other field stays null.
	 */
	public AppInfo(int r, String n, String pa,String cn){
		rId = r;
		name = n;
		pageageName = pa;
		cNum = cn;
	}
	
	public AppInfo(){
		
	}

}
