package cn.com.obmenix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pstore user, parsed from the user JSON the pstore server gives (the userinfo "raw" column
 * holds the same text): {username, realname, phone, deptId, deptName, description}.
 */
public class User {
    private String account;
    private String name;
    private String deptId;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static User newInstance(String raw) {
        try {
            JSONObject obj = new JSONObject(raw);
            User user = new User();
            user.account = obj.optString("username");
            user.name = obj.optString("realname");
            user.deptId = obj.optString("deptId");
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
}
