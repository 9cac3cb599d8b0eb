// Stand-in for the native OCR library behind com.ym.idcard.reg.NativeOcr (lib "Abcdefghijkl"), which
// cannot be had. A Robolectric shadow at the JNI boundary: the picture handed in is looked up among
// the images of the card store, and the fields come from the text file beside it (same name, ".txt",
// one "<field type>=<text>" per line; a line "blur" marks the picture as blurred). No file: no field.
package com.ym.idcard.reg;

import com.fenvatia.android.bcr.base.App;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(NativeOcr.class)
public class ShadowNativeOcr {

    private static final Map<Long, List<String>> images = new HashMap<>();
    private static final Map<Long, String[]> fields = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static void reset() {
        images.clear();
        fields.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int startBCR(long[] handle, byte[] config, byte[] dir, int lang) {
        handle[0] = nextHandle++;
        return 1;
    }

    @Implementation
    protected int closeBCR(long[] handle) {
        handle[0] = 0;
        return 1;
    }

    @Implementation
    protected long getYData(byte[] data, int width, int height) {
        long h = nextHandle++;
        images.put(h, linesFor(data));
        return h;
    }

    @Implementation
    protected int imageChecking(long handle, long image, int type) {
        return images.get(image).contains("blur") ? 0 : 1;
    }

    @Implementation
    protected int doImageBCR(long handle, long inStyle, long[] data) {
        long first = 0;
        int count = 0;
        List<String> lines = images.get(data[0]);
        for (int i = lines.size() - 1; i >= 0; i--) {
            int eq = lines.get(i).indexOf('=');
            if (eq > 0) {
                long h = nextHandle++;
                fields.put(h, new String[] { lines.get(i).substring(0, eq).trim(), lines.get(i).substring(eq + 1), "" + first });
                first = h;
                count++;
            }
        }
        data[1] = first;
        return count;
    }

    @Implementation
    protected int getFieldId(long field) {
        return Integer.parseInt(fields.get(field)[0]);
    }

    @Implementation
    protected int getFieldText(long field, byte[] buff, int len) {
        byte[] text = fields.get(field)[1].getBytes(StandardCharsets.UTF_8);
        int n = Math.min(text.length, len);
        System.arraycopy(text, 0, buff, 0, n);
        return n;
    }

    @Implementation
    protected long getNextField(long field) {
        return Long.parseLong(fields.get(field)[2]);
    }

    @Implementation
    protected void freeBField(long image, long field, int validTime) {
        for (long f = field; f != 0; ) {
            String[] e = fields.remove(f);
            f = e == null ? 0 : Long.parseLong(e[2]);
        }
    }

    @Implementation
    protected int freeImage(long handle, long[] image) {
        images.remove(image[0]);
        return 1;
    }

    /** The lines of the text file beside the stored image whose bytes are these. */
    private static List<String> linesFor(byte[] jpeg) {
        File[] files = new File(App.getImagesDir()).listFiles();
        try {
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile() && f.length() == jpeg.length && Arrays.equals(Files.readAllBytes(f.toPath()), jpeg)) {
                    File text = new File(f.getParent(), f.getName().replaceAll("\\.[^.]*$", "") + ".txt");
                    return text.exists() ? Files.readAllLines(text.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<String>();
    }
}
