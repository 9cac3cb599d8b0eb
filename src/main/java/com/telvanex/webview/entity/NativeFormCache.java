package com.telvanex.webview.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * 原生表单缓存（页面的localStorage替代）
 */
@Entity(nameInDb = "native_form_cache")
public class NativeFormCache {
    // 键
    @Id
    @Property(nameInDb = "id")
    private String id;
    // 内容
    @Property(nameInDb = "content")
    private byte[] content;
    // 保存时间yyyyMMddHHmmss
    @Property(nameInDb = "timestamp")
    private String timestamp;

    public NativeFormCache(String id, byte[] content, String timestamp) {
        this.id = id;
        this.content = content;
        this.timestamp = timestamp;
    }

    public NativeFormCache() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getContent() {
        return this.content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
