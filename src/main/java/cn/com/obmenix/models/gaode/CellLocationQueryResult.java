package cn.com.obmenix.models.gaode;

import org.json.JSONObject;

/**
 * Answer of the cell (base station) location service:
 * {"status":"1","info":"OK","infocode":"10000","result":{"type":"4","location":"lon,lat","desc":"..."}}.
 */
public class CellLocationQueryResult {
    private String status;
    private String code;
    private String message;
    private CellLocationResult cellLocationResult;

    public static CellLocationQueryResult newInstance(String json) {
        CellLocationQueryResult result = new CellLocationQueryResult();
        JSONObject obj = GaodeJson.parse(json);
        result.status = obj.optString("status");
        result.code = obj.optString("infocode");
        result.message = obj.optString("info");
        JSONObject located = obj.optJSONObject("result");
        if (located != null) {
            result.cellLocationResult = new CellLocationResult(located.optString("location"), located.optString("desc"));
        }
        return result;
    }

    public boolean isOK() {
        return "1".equals(status);
    }

    public CellLocationResult getCellLocationResult() {
        return cellLocationResult;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
