package com.telvanex.webview.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * 待上传的计步记录
 */
@Entity(nameInDb = "step_record")
public class StepRecord {
    @Id
    @Property(nameInDb = "id")
    private String id;
    // 当天步数
    @Property(nameInDb = "step_count")
    private Integer stepCount;
    // 记录时间yyyyMMddHHmmss
    @Property(nameInDb = "time")
    private String time;

    public StepRecord(String id, Integer stepCount, String time) {
        this.id = id;
        this.stepCount = stepCount;
        this.time = time;
    }

    public StepRecord() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStepCount() {
        return this.stepCount;
    }

    public void setStepCount(Integer stepCount) {
        this.stepCount = stepCount;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "StepRecord{" + "id='" + id + '\''
                + ", stepCount=" + stepCount
                + ", time='" + time + '\'' + '}';
    }
}
