package com.telvanex.webview.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvanex.webview.MainApp;
import com.telvanex.webview.R;
import com.telvanex.webview.STPstoreActivity;
import com.telvanex.webview.jsInterface.STJavascriptInterface;
import com.telvanex.webview.server.JzzKeyServer;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yishu.nfc.server.DecodeServer;

/** Card reads reaching the page (NFC tags, pstore broadcasts) and the hand-off to the LGT app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCard.class, MainApp.GpsStatusLocationManager.class})
public class CardReadingAndLgtTest {
    private static final String MF = "00A4040010A0000005330000FF86FFFF0200000088";
    private static final String DF = "00A404000EA000000533C000FF86000000000A";
    private MainApp run;
    private ActivityController<STPstoreActivity> c;

    @Before
    public void setUp() throws Exception {
        ShadowCard.reset();
        run = new MainApp();
        MainApp.grantAll();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private STPstoreActivity launch() {
        c = run.launch();
        return c.get();
    }

    private String evaluated() {
        return shadowOf((WebView) c.get().findViewById(R.id.wv)).getLastEvaluatedJavascript();
    }

    /** The tag of a card in the field, with the given technologies (android.nfc.tech.TagTechnology codes). */
    private void tap(int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        Arrays.fill(extras, new Bundle());
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, techs, extras, 1);
        c.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private static byte[] utf16(String s, int bytes) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < bytes / 2) b.append(' ');
        return b.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    @Test
    public void idCardTagIsDecodedByTheServerThroughTheReaderAndReachesThePage() throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        for (byte[] f : new byte[][]{utf16("李四", 30), utf16("2", 2), utf16("1", 4), utf16("19900215", 16),
                utf16("浙江省温州市鹿城区五马街1号", 70), utf16("330302199002150027", 36), utf16("", 98)}) {
            record.write(f);
        }
        ShadowCard.files.put("0101", record.toByteArray());
        DecodeServer decoder = new DecodeServer(Integer.parseInt(MainApp.app().getString(R.string.nfcreadcard_port)));
        try {
            launch();
            tap(3, 2); // IsoDep and NfcB, no NfcA
            MainApp.await(() -> evaluated() != null);
        } finally {
            decoder.stop();
        }
        assertEquals(Arrays.asList("00A40000020101", "00B0000080", "00B0008080"), ShadowCard.apdus);
        assertEquals(Arrays.asList("01020304 330302199002150027"), decoder.reads);
        String js = evaluated();
        assertTrue(js, js.startsWith("readNfcResult(\"") && js.endsWith("\",\"idcard\")"));
        JsonObject sfz = JsonParser.parseString(JsonParser.parseString(js.substring(14, js.lastIndexOf(','))).getAsString()).getAsJsonObject();
        assertEquals("李四", sfz.get("name").getAsString());
        assertEquals("2", sfz.get("sex").getAsString());
        assertEquals("01", sfz.get("nation").getAsString());
        assertEquals("19900215", sfz.get("birthday").getAsString());
        assertEquals("浙江省温州市鹿城区五马街1号", sfz.get("address").getAsString());
        assertEquals("330302199002150027", sfz.get("identity").getAsString());
    }

    @Test
    public void residencePermitIsReadUpToAuthenticationWhichTheRedactedTransportKeysFail() throws Exception {
        ShadowCard.files.put(MF.substring(10), new byte[0]);
        ShadowCard.files.put(DF.substring(10), new byte[0]);
        // EF05 of a card: number, type 05, version, issuer, issue date, service number
        ShadowCard.files.put("EF05", com.lannevex.share.utils.ByteUtils.toBytes("3333303630343136313130303030303030370556312E3000000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC9DCD0CBCAD0C9CFD3DDC7F8B9ABB0B2BED60000000000000000000000000000000000000000000020160617303537352D38313238323636360000000000000000000000000000000000"));
        JzzKeyServer keys = new JzzKeyServer(MainApp.app().getString(R.string.jzz_key_url));
        keys.addKey("330604161100000007", "05", "1", "3383B24DA42BA7786ACD5802D5484822", "11223344556677881122334455667788", "AFAEADACABAAA9A8A7A6A5A4A3A2A1A0");
        ShadowLog.clear();
        try {
            launch();
            tap(1, 3); // NfcA and IsoDep
            MainApp.await(() -> "外部验证失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            keys.stop();
        }
        assertEquals(Arrays.asList(MF, DF, "00A4000002EF05", "00B000007E", MF, DF, "0084000008"), ShadowCard.apdus);
        assertEquals("330604161100000007", keys.posted.get(0).get("kpbh"));
        assertEquals("05", keys.posted.get(0).get("keyversion"));
        // the card's own challenge is what authentication signs
        boolean signsChallenge = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EPNFC")) {
            signsChallenge |= item.msg.endsWith(",CardRandom=" + ShadowCard.challenge);
        }
        assertTrue(signsChallenge);
        assertNull(evaluated());
    }

    @Test
    public void pstoreNfcBroadcastsReachThePageLikeTheOtherCards() throws Exception {
        STPstoreActivity a = launch();
        a.sendBroadcast(new Intent(NfcConstants.ACTION_NFC_READ_IDCARD_SUCCESS).putExtra("name", "王五")
                .putExtra("identity", "330302198505050011").putExtra("tagId", "0A0B"));
        MainApp.await(() -> evaluated() != null);
        assertEquals("readNfcResult(\"{\\\"tagId\\\":\\\"0A0B\\\",\\\"name\\\":\\\"王五\\\",\\\"identity\\\":\\\"330302198505050011\\\"}\",\"idcard\")", evaluated());
        a.sendBroadcast(new Intent(NfcConstants.ACTION_NFC_READ_ECARD_SUCCESS).putExtra("CARD_ID", "E01").putExtra("E_NAME", "赵六"));
        MainApp.await(() -> evaluated().endsWith("\"ecard\")"));
        assertEquals("readNfcResult(\"{\\\"card_id\\\":\\\"E01\\\",\\\"e_name\\\":\\\"赵六\\\"}\",\"ecard\")", evaluated());
    }

    @Test
    public void lgtLinkOpensTheLgtScreensOnSuccessAndToastsItsFailures() throws Exception {
        final List<String> logins = new ArrayList<>();
        final int[] answer = {1};
        Intent bind = new Intent("com.telvanex.zk.Action.thirdpartLogin").setPackage("com.telvanex.zk.sx");
        shadowOf((android.app.Application) MainApp.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.telvanex.zk.sx", "com.telvanex.zk.sx.ThirdpartLoginService"), new IThirdpartLogin.Stub() {
                    @Override
                    public int login(String sfzh) {
                        logins.add(sfzh);
                        return answer[0];
                    }
                });
        PackageInfo lgt = new PackageInfo();
        lgt.packageName = "com.telvanex.zk.sx";
        lgt.applicationInfo = new android.content.pm.ApplicationInfo();
        lgt.applicationInfo.packageName = lgt.packageName;
        shadowOf(MainApp.app().getPackageManager()).installPackage(lgt);
        STPstoreActivity a = launch();
        MainApp.await(() -> a.getLgtServer() != null);
        STJavascriptInterface js = (STJavascriptInterface) shadowOf((WebView) a.findViewById(R.id.wv)).getJavascriptInterface("androidCamera");

        js.viewLdrkDetail("ZZ2024001");
        MainApp.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent ryxx = shadowOf(a).getNextStartedActivity();
        assertEquals("com.telvanex.zk.sx.RyxxActivity", ryxx.getComponent().getClassName());
        assertEquals("ZZ2024001", ryxx.getStringExtra("zzzh"));
        assertTrue(ryxx.getBooleanExtra("thirdpart", false));

        js.ldrkdj("JZW1", "FJ2", "五马街1号302室", "330302199002150027");
        MainApp.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent cy = shadowOf(a).getNextStartedActivity();
        assertEquals("com.telvanex.zk.sx.CyActivity", cy.getComponent().getClassName());
        assertEquals("JZW1|FJ2|五马街1号302室|330302199002150027|true", cy.getStringExtra("_dsfxtjzwid") + "|" + cy.getStringExtra("_dsfxtfjid")
                + "|" + cy.getStringExtra("cydz") + "|" + cy.getStringExtra("_sfzh") + "|" + cy.getBooleanExtra("thirdpart", false));
        assertEquals(Arrays.asList(MainApp.SFZH, MainApp.SFZH), logins);

        String[] toasts = {"登录流管通失败：业务逻辑错误,需查看后台日志", "登录流管通失败：网络异常,可能是后台服务挂了或者其他原因", "登录流管通失败：其他错误"};
        for (int code = -1; code >= -3; code--) {
            answer[0] = code;
            js.viewLdrkDetail("ZZ2024001");
            String expected = toasts[-code - 1];
            MainApp.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
