package cn.com.obmenix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pstore server link, parsed from the "raw" column of the provider's linkinfo table.
 */
public class Link {
    private String ip;
    private String port;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static Link newInstance(String raw) {
        try {
            JSONObject obj = new JSONObject(raw);
            Link link = new Link();
            link.ip = obj.optString("ip");
            link.port = obj.optString("port");
            return link;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
