package cn.com.obmenix.models.gaode;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the coordinate conversion service:
 * {"status":"1","info":"ok","infocode":"10000","locations":"lon,lat;lon,lat"}.
 */
public class CoordinateConversionResult {
    private String status;
    private List<CoordinateResult> coordinateResultList = new ArrayList<>();

    public static CoordinateConversionResult newInstance(String json) {
        CoordinateConversionResult result = new CoordinateConversionResult();
        JSONObject obj = GaodeJson.parse(json);
        result.status = obj.optString("status");
        String locations = obj.optString("locations");
        if (locations.length() > 0) {
            for (String pair : locations.split(";")) {
                String[] lonLat = pair.split(",");
                if (lonLat.length == 2) {
                    result.coordinateResultList.add(CoordinateResult.newInstance(lonLat[0], lonLat[1]));
                }
            }
        }
        return result;
    }

    public boolean isConvertSuccessful() {
        return "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public List<CoordinateResult> getCoordinateResultList() {
        return coordinateResultList;
    }
}
