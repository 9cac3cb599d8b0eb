/*
 * Holds the decoded fields of a license request: a user name, issue and expiry dates, lists of
 * software names, functions, computer IPs and MAC addresses, a code segment and a boolean flag.
 * Package-private adders and setters fill it while the request XML is decoded. The public getters
 * read it back, giving "" for a missing string or date and a new array for each list. Dates are
 * stored as Date and pass in and out as text in yyyy-MM-dd form.
 */
package com.zaltetia.srvlic.android.licence;

import com.zaltetia.srvlic.common.entity.ILicenseRequest;
import com.zaltetia.srvlic.common.entity.ILicenseRequest2;
import com.zaltetia.srvlic.common.entity.ILicenseRequest3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class LicenseRequest implements ILicenseRequest, ILicenseRequest2, ILicenseRequest3{
	private String username;
	private Date issueTime;
	private Date expiredTime;
	private ArrayList<String> softwareNameList = new ArrayList<String>();
	private ArrayList<String> functionList = new ArrayList<String>();
	private ArrayList<String> computerIP = new ArrayList<String>();
	private ArrayList<String> computerMac = new ArrayList<String>();
	private String codeSegment;
	private boolean needSafeNetDog;

	/**
	 * Each colon becomes a hyphen, so "fe80::1" is stored as "fe80--1". A null argument throws
	 * NullPointerException.
	 */
	void addComputerIP(String computerIP) {
		this.computerIP.add(computerIP.replaceAll(":", "-"));
	}

	/**
	 * Applies the same colon-to-hyphen rewrite to each element in order. A null array or a null
	 * element throws NullPointerException.
	 */
	void addComputerIP(String[] computerIPs) {
		for (int i = 0; i < computerIPs.length; i++) {
			this.computerIP.add(computerIPs[i].replaceAll(":", "-"));
		}
	}

	/**
	 * Same rewrite as for IPs, so "00:1A:2B" is stored as "00-1A-2B".
	 */
	void addComputerMac(String computerMac) {
		this.computerMac.add(computerMac.replaceAll(":", "-"));
	}

	void addComputerMac(String[] computerMacs) {
		for (int i = 0; i < computerMacs.length; i++) {
			this.computerMac.add(computerMacs[i].replaceAll(":", "-"));
		}
	}

	void addFunction(String function) {
		this.functionList.add(function);
	}

	void addFunctionList(String[] functionList) {
		for (int i = 0; i < functionList.length; i++) {
			this.functionList.add(functionList[i]);
		}
	}

	void addSoftwareName(String softwareName) {
		this.softwareNameList.add(softwareName);
	}

	void addSoftwareName(String[] softwareNames) {
		for (int i = 0; i < softwareNames.length; i++) {
			this.softwareNameList.add(softwareNames[i]);
		}
	}

	/**
	 * A null field is replaced by "" and kept, so this getter never returns null.
	 */
	public String getCodeSegment() {
		if (this.codeSegment == null) {
			this.codeSegment = "";
		}
		return this.codeSegment;
	}

	/**
	 * toArray builds a new array on each call, so a caller that edits the result leaves the stored
	 * list unchanged.
	 */
	public String[] getComputerIP() {
		if (this.computerIP == null) {
			this.computerIP = new ArrayList<String>();
		}
		return (String[]) this.computerIP.toArray(new String[0]);
	}

	public String[] getComputerMac() {
		if (this.computerMac == null) {
			this.computerMac = new ArrayList<String>();
		}
		return (String[]) this.computerMac.toArray(new String[0]);
	}

	/**
	 * A missing date gives "" instead of throwing. A new formatter is made per call, and it uses
	 * the default time zone, the same one the setters parse with.
	 */
	public String getExpiredTime() {
		if (expiredTime == null){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(this.expiredTime);
	}
	
	public Date getExpiredTimeAsDate() {
		return expiredTime;
	}

	public String[] getFunctionList() {
		if (this.functionList == null) {
			this.functionList = new ArrayList<String>();
		}
		return (String[]) this.functionList.toArray(new String[0]);
	}

	public String getIssueTime() {
		if (issueTime == null){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(issueTime);
	}
	
	public Date getIssueTimeAsDate() {
		return issueTime;
	}

	/**
	 * Returns the first name, or "" when the list is empty. The list is converted to an array
	 * twice.
	 */
	public String getSoftwareName() {
		return getSoftwareNameList().length == 0 ? "" : getSoftwareNameList()[0];
	}

	public String[] getSoftwareNameList() {
		if (this.softwareNameList == null) {
			this.softwareNameList = new ArrayList<String>();
		}
		return (String[]) this.softwareNameList.toArray(new String[0]);
	}

	public String getUsername() {
		if (this.username == null) {
			this.username = "";
		}
		return username;
	}

	/**
	 * A null argument is ignored and the earlier value is kept.
	 */
	void setCodeSegment(String codeSegment) {
		if (codeSegment != null) {
			this.codeSegment = codeSegment;
		}
	}
	
	/**
	 * An empty or unparsable string throws ParseException and leaves the old value in place. The
	 * parser is lenient by default, so "2020-13-01" rolls over to January of the next year.
	 */
	public void setExpiredTime(String expiredTime) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		this.expiredTime = fmt.parse(expiredTime);
	}

	void setIssueTime(String issueTime) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		this.issueTime = fmt.parse(issueTime);
	}

	/**
	 * Null is stored as given. getUsername turns it into "" on first read.
	 */
	void setUsername(String username) {
		this.username = username;
	}

	public boolean isNeedSafeNetDog() {
		return needSafeNetDog;
	}

	public synchronized void setNeedSafeNetDog(boolean needSafeNetDog) {
		this.needSafeNetDog = needSafeNetDog;
	}

}
