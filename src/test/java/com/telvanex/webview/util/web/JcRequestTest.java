package com.telvanex.webview.util.web;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/** A one-byte answer (e.g. "0") is an answer, not a parse error; gzip answers are unpacked. */
@RunWith(RobolectricTestRunner.class)
public class JcRequestTest {
    @Test
    public void oneByteAndGzipBodies() throws Exception {
        JcRequest request = new JcRequest(null, "http://127.0.0.1/logout", null, null);
        Response<String> one = request.parseNetworkResponse(new NetworkResponse("0".getBytes(StandardCharsets.UTF_8)));
        assertEquals(null, one.error);
        assertEquals("0", one.result);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("{\"resultCode\":0}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{\"resultCode\":0}", request.parseNetworkResponse(new NetworkResponse(zipped.toByteArray())).result);
    }
}
