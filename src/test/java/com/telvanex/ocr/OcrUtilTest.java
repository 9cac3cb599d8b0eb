package com.telvanex.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import kernal.idcard.android.ResultMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ocr/OcrUtil.parseRecogResult: one case per document branch. */
@RunWith(RobolectricTestRunner.class)
public class OcrUtilTest {
    private static final String[] PICS = {"/c/fullPic.jpg", "/c/cropPic.jpg", "/c/headPic.jpg"};
    private String json;
    private ResultMessage failed;

    private final OcrUtil.OcrListner listener = new OcrUtil.OcrListner() {
        @Override
        public void onParseRecogResultSuccess(String resultJson) {
            json = resultJson;
        }

        @Override
        public void onParseRecogResultFail(ResultMessage recogResultMessage) {
            failed = recogResultMessage;
        }
    };

    private static ResultMessage msg(int type, int n, String[] names) {
        ResultMessage m = new ResultMessage();
        m.ReturnRecogIDCard = type;
        m.GetRecogResult = new String[n];
        for (int i = 0; i < n; i++) m.GetRecogResult[i] = "v" + i;
        m.GetFieldName = names;
        return m;
    }

    @Test
    public void idCardTakesSexAndBirthFromTheCheckedNumber() throws Exception {
        ResultMessage m = msg(OcrConstants.CREDENTIALS_TYPE_IDCARD, 7, null);
        m.GetRecogResult = new String[]{"", "张三", "男", "回族", "19000101", "某市某路1号", "11010519491231002x"};
        OcrUtil.parseRecogResult(m, PICS, listener);
        JSONObject o = new JSONObject(json);
        assertEquals("张三", o.getString("xm"));
        assertEquals("2", o.getString("xb"));
        assertEquals("03", o.getString("mz"));
        assertEquals("19491231", o.getString("csrq"));
        assertEquals("某市某路1号", o.getString("hkxz"));
        assertEquals("11010519491231002X", o.getString("gmsfhm"));
        assertEquals(PICS[1], o.getString("sfzPath"));
        assertEquals(PICS[2], o.getString("headFilePath"));

        json = null;
        m.GetRecogResult[6] = "110105194912310021";
        OcrUtil.parseRecogResult(m, PICS, listener);
        assertNull(json);
        assertSame(m, failed);
    }

    @Test
    public void visaAndPassportFillTheirVoFromFixedPositions() throws Exception {
        OcrUtil.parseRecogResult(msg(OcrConstants.CREDENTIALS_TYPE_VISA, 25, null), PICS, listener);
        JSONObject visa = new JSONObject(json);
        assertEquals("v1", visa.getString("mrz"));
        assertEquals("v13", visa.getString("certificateNo"));
        assertEquals("v24", visa.getString("isCopy"));
        assertEquals(PICS[0], visa.getString("fullPagePath"));
        assertEquals(PICS[1], visa.getString("cutPagePath"));

        OcrUtil.parseRecogResult(msg(OcrConstants.CREDENTIALS_TYPE_PASSPORT, 17, null), PICS, listener);
        JSONObject passport = new JSONObject(json);
        assertEquals("v2", passport.getString("passportNo"));
        assertEquals("v16", passport.getString("specialNotes"));
        assertEquals(PICS[2], passport.getString("headFilePath"));
    }

    @Test
    public void passesMapLabelsToEnglishKeysAndUnknownTypesFail() throws Exception {
        String[] names = {"中文姓名", "证件号码", "签发地点"};
        for (int type : new int[]{OcrConstants.CREDENTIALS_TYPE_GATXZ_CARD_FRONT, OcrConstants.CREDENTIALS_TYPE_GATXZ,
                OcrConstants.CREDENTIALS_TYPE_TWTXZ_FRONT, OcrConstants.CREDENTIALS_TYPE_TWTXZ_BACK,
                OcrConstants.CREDENTIALS_TYPE_GATXZ_CARD_BACK, OcrConstants.CREDENTIALS_TYPE_TWTXZ_OUTDATE}) {
            OcrUtil.parseRecogResult(msg(type, 3, names), Arrays.copyOf(PICS, 1), listener);
            JSONObject o = new JSONObject(json);
            assertEquals("v0", o.getString("chineseName"));
            assertEquals(PICS[0], o.getString("fullPagePath"));
            assertEquals(type + "", false, o.has("cutPagePath"));
        }

        ResultMessage other = msg(5, 3, names);
        OcrUtil.parseRecogResult(other, PICS, listener);
        assertSame(other, failed);
    }
}
