package com.telvanex.webview.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contactless card in the reader's field, for every IsoDep the code gets (IsoDep.get makes a
 * new object each call): an ISO 7816-4 card with files chosen by SELECT (by name or file id, the
 * command's data), READ BINARY of the selected file (P1P2 offset, Le length) and GET CHALLENGE.
 * Any other command answers 6D00. Every command is kept.
 */
@Implements(IsoDep.class)
public class ShadowCard extends ShadowBasicTagTechnology {
    /** select data (hex) -> file content */
    public static final Map<String, byte[]> files = new HashMap<>();
    public static final List<String> apdus = Collections.synchronizedList(new ArrayList<String>());
    public static String challenge;
    private static byte[] selected;

    public static void reset() {
        files.clear();
        apdus.clear();
        challenge = null;
        selected = null;
    }

    @Implementation
    protected void __constructor__(Tag tag) {
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        return null;
    }

    @Implementation
    protected byte[] getHiLayerResponse() {
        return null;
    }

    @Implementation
    protected byte[] transceive(byte[] cmd) throws IOException {
        if (!isConnected()) throw new IOException("not connected");
        String c = hex(cmd, 0, cmd.length);
        apdus.add(c);
        if (c.startsWith("00A4")) {
            byte[] f = files.get(hex(cmd, 5, cmd[4] & 0xff));
            if (f == null) return sw("6A82");
            selected = f;
            return sw("9000");
        }
        if (c.startsWith("00B0")) {
            int off = ((cmd[2] & 0xff) << 8) | (cmd[3] & 0xff), len = cmd[4] & 0xff;
            if (selected == null || off + len > selected.length) return sw("6B00");
            byte[] out = new byte[len + 2];
            System.arraycopy(selected, off, out, 0, len);
            out[len] = (byte) 0x90;
            return out;
        }
        if (c.startsWith("0084")) {
            byte[] out = new byte[(cmd[4] & 0xff) + 2];
            new SecureRandom().nextBytes(out);
            challenge = hex(out, 0, out.length - 2);
            out[out.length - 2] = (byte) 0x90;
            out[out.length - 1] = 0;
            return out;
        }
        return sw("6D00");
    }

    private static byte[] sw(String s) {
        return new byte[]{(byte) Integer.parseInt(s.substring(0, 2), 16), (byte) Integer.parseInt(s.substring(2), 16)};
    }

    public static String hex(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }
}
