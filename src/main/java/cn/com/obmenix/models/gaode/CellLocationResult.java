package cn.com.obmenix.models.gaode;

/**
 * The located point ("lon,lat", empty when the cells gave no position) and its description.
 */
public class CellLocationResult {
    private String location;
    private String desc;

    CellLocationResult(String location, String desc) {
        this.location = location;
        this.desc = desc;
    }

    public String getLocation() {
        return location;
    }

    public String getDesc() {
        return desc;
    }
}
