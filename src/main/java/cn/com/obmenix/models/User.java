package cn.com.obmenix.models;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.obmenix.provider.PstoreContract;

/**
 * The logged-in pstore user, parsed from the user JSON (keys as the userinfo columns).
 */
public class User {
    private String account;
    private String name;
    private String deptId;
    private String idcard;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static User newInstance(String raw) {
        try {
            JSONObject obj = new JSONObject(raw);
            User user = new User();
            user.account = obj.optString(PstoreContract.UserInfo.FIELD_ACCOUNT);
            user.name = obj.optString(PstoreContract.UserInfo.FIELD_NAME);
            user.deptId = obj.optString(PstoreContract.UserInfo.FIELD_DEPT_ID);
            user.idcard = obj.optString(PstoreContract.UserInfo.FIELD_IDCARD);
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getIdcard() {
        return idcard;
    }
}
