/*
 * Holds a user's profile fields and converts them between JSON text, an Android Bundle and plain
 * getters and setters. parse fills the six profile fields, while parseError fills only the two
 * error fields. toBundle and fromBundle round-trip the profile fields, but the error fields are
 * not carried in a Bundle.
 */
package cn.com.obmenix.pdk.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 *
 */
@Deprecated
public class UserObject {
	private String account;
	private String name;
	private String phone;
	private String deptId;
	private String deptName;
	private String desc;
	/**
	 * These two error fields are set only by parseError; parse and fromBundle leave them null.
	 */
	private String errorRet;
	private String errorMsg;
	
	public static UserObject parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			UserObject user = new UserObject();
			
			// A missing or JSON-null key becomes an empty string; any other value becomes its
			// string form through optString, so a numeric deptId 7 becomes "7".
			user.account = (obj.isNull("username") ? "" : obj.optString("username"));
			user.name = (obj.isNull("realname") ? "" : obj.optString("realname"));
			user.phone = (obj.isNull("phone") ? "" : obj.optString("phone"));
			user.deptId = (obj.isNull("deptId") ? "" : obj.optString("deptId"));
			user.deptName = (obj.isNull("deptName") ? "" : obj.optString("deptName"));
			user.desc = (obj.isNull("description") ? "" : obj.optString("description"));
			
			return user;
		}
		catch (JSONException e) {
			// For malformed JSON the stack trace is printed and null is returned instead of an
			// exception, so callers must check for null.
			e.printStackTrace();
			return null;
		}
	}
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		// The Bundle keys differ from the JSON names (account for username, name for realname,
		// desc for description), and fromBundle reads these same keys back.
		bundle.putString("account", account);
		bundle.putString("name", name);
		bundle.putString("phone", phone);
		bundle.putString("deptId", deptId);
		bundle.putString("deptName", deptName);
		bundle.putString("desc", desc);
		
		return bundle;
	}
	
	public static UserObject fromBundle(Bundle bundle) {
		UserObject user = new UserObject();
		
		// Keys absent from the bundle leave the field null, unlike parse, which substitutes empty
		// strings.
		user.account = bundle.getString("account");
		user.name = bundle.getString("name");
		user.phone = bundle.getString("phone");
		user.deptId = bundle.getString("deptId");
		user.deptName = bundle.getString("deptName");
		user.desc = bundle.getString("desc");
		
		return user;
	}
	
	public static UserObject parseError(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			UserObject user = new UserObject();
			
			// There is no isNull check here, so a missing key gives optString's empty-string
			// fallback.
			user.errorRet = obj.optString("ret");
			user.errorMsg = obj.optString("msg");
			
			return user;
		}
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getErrorRet() {
		return errorRet;
	}
	public void setErrorRet(String errorRet) {
		this.errorRet = errorRet;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
