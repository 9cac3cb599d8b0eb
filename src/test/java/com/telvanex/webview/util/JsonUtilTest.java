package com.telvanex.webview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.provider.MediaStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    public static class Item {
        String name;
        int count;
    }

    @Test
    public void readsTheServersVoAndListAnswers() throws Exception {
        Item item = (Item) JsonUtil.voJsonToBo("{\"success\":true,\"vo\":{\"name\":\"a\",\"count\":2}}", Item.class);
        assertEquals("a", item.name);
        assertEquals(2, item.count);
        assertNull(JsonUtil.voJsonToBo("{\"success\":true}", Item.class));
        List list = JsonUtil.resultListJsonToList(
                "{\"success\":true,\"resultList\":[{\"name\":\"x\"},{\"name\":\"y\"}]}", Item.class);
        assertEquals("y", ((Item) list.get(1)).name);
        try {
            JsonUtil.voJsonToBo("{\"success\":false,\"message\":\"denied\"}", Item.class);
            fail();
        } catch (Exception e) {
            assertEquals("denied", e.getMessage());
        }
    }

    @Test
    public void fileInputIntentByAcceptType() {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, InputFileUtil.createIntent("image/*").getAction());
        Intent video = InputFileUtil.createIntent("video/mp4");
        assertEquals("video", video.getStringExtra("acceptType"));
        assertNull(InputFileUtil.createIntent("text/plain"));
    }
}
