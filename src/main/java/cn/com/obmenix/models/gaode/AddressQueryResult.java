package cn.com.obmenix.models.gaode;

import org.json.JSONObject;

/**
 * Answer of the address query (regeo) service:
 * {"status":"1","info":"OK","infocode":"10000","regeocode":{"formatted_address":"..."}}.
 */
public class AddressQueryResult {
    private String formattedAddress;

    public static AddressQueryResult newInstance(String json) {
        AddressQueryResult result = new AddressQueryResult();
        JSONObject regeocode = GaodeJson.parse(json).optJSONObject("regeocode");
        result.formattedAddress = regeocode == null ? null : regeocode.optString("formatted_address");
        return result;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
