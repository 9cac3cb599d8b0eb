/*
 * Reads two kinds of NFC card for an Activity and reports them through NfcCallback. start and stop
 * turn foreground tag dispatch on and off, and the Activity passes each tag intent it receives to
 * readIntent. Tags listing NfcA go to readCardJzz, which talks to the card over IsoDep on a worker
 * thread, fetches a read key with a Volley request and sends a JzzDTO. Other tags are saved in
 * readCardIntent and handed by mHandler to the NFCardReader SDK, whose result messages come back
 * to the same Handler and become an SfzDTO.
 */
package com.telvanex.webview.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.R;
import com.telvanex.webview.util.JsonUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.web.JcRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yishu.bluetooth.YSBluetoothCardReader.IdentityCard;
import yishu.nfc.YSnfcCardReader.NFCardReader;

/**
 * nfc 读卡实现，身份证走 NFCardReader SDK，居住证走 IsoDep
 */

public class STNfcService implements NfcService {

    private Context context;

    private NfcCallback nfcCallback;

    /**
     * The context must be an Activity, because start, stop and readCardJzz cast it, and the
     * PendingIntent reopens context.getClass() so that tags come back to the same Activity.
     */
    public STNfcService(Context context, NfcCallback nfcCallback) {
        this.context = context;
        this.nfcCallback = nfcCallback;

        ArrayList<String> ipArray = new ArrayList<>();
        ipArray.add(context.getString(R.string.nfcreadcard_host));
        ArrayList<String> portArray = new ArrayList<>();
        portArray.add(context.getString(R.string.nfcreadcard_port));
        // getDefaultAdapter returns null on a device without NFC, and then start and stop do
        // nothing.
        mAdapter = NfcAdapter.getDefaultAdapter(context);
        // The SDK posts its results to mHandler, so mHandler must exist before this line. It does,
        // because field initializers run before the constructor body.
        nfcReadCardAPI = new NFCardReader(mHandler, this.context);
        // The port resource is parsed here, so a non-numeric value throws NumberFormatException
        // while the service is being built.
        nfcReadCardAPI.setTheServer(context.getString(R.string.nfcreadcard_host), Integer.parseInt(context.getString(R.string.nfcreadcard_port)));
        nfcReadCardAPI.setlogflag(0);

        //NFC 前台分发配置
        pi = PendingIntent.getActivity(context, 0, new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // This filter has no tech condition, so it matches any tag delivered as
        // ACTION_TAG_DISCOVERED.
        tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
        // Tech lists apply only to the ACTION_TECH_DISCOVERED filter. A tag matches if it has
        // NfcB, or if it has IsoDep.
        mTechLists = new String[][]{
                new String[]{NfcB.class.getName()},
                new String[]{android.nfc.tech.IsoDep.class.getName()}};
        //居住证
        tagDetectedJzz = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        tagDetectedJzz.addCategory(Intent.CATEGORY_DEFAULT);
    }


    @Override
    public void start() {
        // Android allows foreground dispatch only while the Activity is resumed and on the main
        // thread, so call start from onResume and stop from onPause.
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch((Activity) context, pi, new IntentFilter[]{tagDetected, tagDetectedJzz},
                    mTechLists);
        }
    }

    @Override
    public void stop() {
        //释放nfc
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch((Activity) context);
        }
    }

    @Override
    public void readIntent(Intent intent) {
        // If the intent has no tag extra, this is null and fails the instanceof check, so the
        // intent is ignored.
        Parcelable TagName = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        //android.nfc.extra.TAG
        Log.e("测试nfc读卡", "开始.....");
        if (TagName instanceof Tag) {
            //支持 NfcA 的卡按居住证读取，否则按身份证读取
            boolean isjzz = false;
            // The loop scans the whole tech list, and one NfcA entry is enough to treat the tag as
            // a residence permit. For example, [IsoDep, NfcA] goes to readCardJzz, while [IsoDep,
            // NfcB] goes to the SDK.
            for (String str : ((Tag) TagName).getTechList()) {
                Log.e("测试nfc读卡", "TagName=" + TagName);
                if (NfcA.class.getName().equals(str)) {
                    isjzz = true;
                }
            }
            if (isjzz) {
                Log.i("测试nfc读卡", "开始读居住证.....");
                readCardJzz(TagName);
                return;
            } else {
                Log.i("测试nfc读卡", "开始读身份证.....");
                // mHandler reads readCardIntent when it starts the SDK read, so the intent must be
                // stored before the message is sent. A newer tag overwrites it.
                this.readCardIntent = intent;
                mHandler.sendEmptyMessageDelayed(NfcConstants.MESSAGE_VALID_NFCBUTTON, 0);
            }
        }
    }


    private NfcAdapter mAdapter;
    private PendingIntent pi;
    private IntentFilter tagDetected;
    private String[][] mTechLists;
    //居住证
    private IntentFilter tagDetectedJzz;

    private Intent readCardIntent;
    private NFCardReader nfcReadCardAPI;// 读卡sdk
    /**
     * This Handler receives both the internal start messages and the SDK result codes. It runs on
     * the thread whose Looper was current when the service was built.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This case handles a successful ID-card read. msg.obj carries an IdentityCard,
                // which is copied field by field into an SfzDTO for the callback.
                case 30000003:
                    nfcReadCardAPI.writeFile("test READ_CARD_SUCCESS 1");
                    IdentityCard identityCard = (IdentityCard) msg.obj;
                    nfcReadCardAPI.writeFile("test READ_CARD_SUCCESS 2");
                    String csrq = identityCard.birth;
                    String hkxz = identityCard.address;
                    String mz = String.valueOf(identityCard.ethnicity);
                    if (!TextUtils.isEmpty(mz)) {
                        // A one-digit ethnicity code is padded on the left, so 1 becomes "01"
                        // while 12 stays "12".
                        mz = mz.length() < 2 ? "0" + mz : mz;
                    }
                    SfzDTO sfzDTO = new SfzDTO();
                    sfzDTO.setName(identityCard.name);
                    sfzDTO.setSex(String.valueOf(identityCard.sex));
                    sfzDTO.setNation(mz);
                    sfzDTO.setBirthday(csrq);
                    sfzDTO.setAddress(hkxz);
                    sfzDTO.setIdentity(identityCard.cardNo);
                    nfcCallback.onIdcardResult(sfzDTO);
                    break;
                // This case handles a read failure. msg.obj holds the message text and arg1 holds
                // the error number, and both are shown in a long toast.
                case 90000009:
                    int errorId = msg.arg1;
                    Toast.makeText(context, "读卡失败：" + msg.obj + "  " + errorId, Toast.LENGTH_LONG).show();
                    break;
                case 20000002:
                    ((Integer) msg.obj).intValue();
                    break;
                case 90000001:
                    Toast.makeText(context, "没有连接到服务器！", Toast.LENGTH_SHORT).show();
                    break;
                // The SDK first checks that the saved intent suits it and then does the fast read.
                // Its answer comes back through the result cases above.
                case NfcConstants.MESSAGE_VALID_NFCBUTTON:
                    Boolean judgenfc = nfcReadCardAPI.isNFC(readCardIntent);
                    if (judgenfc) {
                        nfcReadCardAPI.NFCreadCardFast(readCardIntent);
                    } else {
                        Toast.makeText(context, "读卡失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NfcConstants.MESSAGE_VALID_NFCSTART:
                    Boolean enablenfcs = nfcReadCardAPI.EnableSystemNFCMessage();
                    enablenfcs.booleanValue();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 读取居住证信息
     */
    private void readCardJzz(final Parcelable TagName) {

        // Card I/O blocks, so the IsoDep steps run off the main thread. The thread ends once the
        // key request is queued, and the response listener goes on using the same isoDep and
        // jzzCard.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Tag tag = (Tag) TagName;
                // IsoDep.get returns null when the tag has no IsoDep support, and in that case
                // nothing happens.
                final IsoDep isoDep = IsoDep.get(tag);
                if (isoDep != null) {
                    final JzzCard jzzCard = new JzzCard();
                    //1. 打开通道，建立连接
                    IccardUtil.OpResult opResult = IccardUtil.connectToCard(isoDep, jzzCard);
                    // If the channel cannot be opened, the method stops with no toast and no
                    // callback.
                    if (IccardUtil.OpResult.SUCCESS != opResult) {
                        return;
                    }
                    //2.读取base信息，复位信息 ，剩余次数信息
                    IccardUtil.readJzzCard(isoDep, jzzCard);

                    final String url = context.getString(R.string.jzz_key_url);
                    Map<String, String> params = new HashMap<>();
                    params.put("kpbh", jzzCard.getJzzkh());
                    params.put("keyversion", jzzCard.getKlb());
                    // Volley delivers both listeners on the main thread, so the toasts and the
                    // callback run there.
                    JcRequest jcRequest = new JcRequest(params, url, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(context, "获取ic卡验证码失败", Toast.LENGTH_LONG).show();
                        }
                    }, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The response must hold a jzzRWKey object. If the body is not
                                // JSON, the exception is only printed and no result is reported.
                                JzzRWKey jzzRWKey = (JzzRWKey) JsonUtil.convertJsonToObject(new JSONObject(response).optJSONObject("jzzRWKey"), JzzRWKey.class);
                                //3. 获取随机数
                                IccardUtil.connectToCard(isoDep, jzzCard);
                                jzzRWKey.setCardRandom(IccardUtil.getCardRandom(isoDep));
                                //4. 校验密文
                                IccardUtil.OpResult authResult = IccardUtil.auth(isoDep, jzzRWKey, IccardUtil.AuthType.READ);
                                if (IccardUtil.OpResult.SUCCESS != authResult) {
                                    Toast.makeText(context, "外部验证失败", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                //5. 读取个人信息
                                JzzGrxx jzzGrxx = IccardUtil.readGrxx(isoDep);
                                //6. 读取卡内居住信息
                                JzzJzxx jzzJzxx = IccardUtil.readJzxx(isoDep);

                                // The card is closed before the null checks, so it is closed
                                // whether or not the read data is complete.
                                IccardUtil.closeIsoDep(isoDep);

                                if (jzzCard == null || jzzGrxx == null || jzzJzxx == null) {
                                    Toast.makeText(context, "读卡失败", Toast.LENGTH_LONG).show();
                                } else {
                                    IccardUtil.logMsg("jzzkh=" + jzzCard.getJzzkh());
                                    // A result is sent only when the card number is non-empty;
                                    // otherwise nothing is reported.
                                    if (Services.isNotEmpty(jzzCard.getJzzkh())) {
                                        JzzDTO jzzDTO = new JzzDTO();
                                        jzzDTO.setJzzCard(jzzCard);
                                        jzzDTO.setJzzGrxx(jzzGrxx);
                                        jzzDTO.setJzzJzxx(jzzJzxx);
                                        nfcCallback.onJzzResult(jzzDTO);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The "volley" tag lets the queued requests be cancelled as a group.
                    jcRequest.setTag("volley");
                    // The request queue lives on the application object, which is reached through
                    // the Activity context.
                    JcApplication jcApplication = (JcApplication) ((Activity) context).getApplication();
                    jcApplication.getRequestQueue().add(jcRequest);
                }
            }
        }).start();
    }
}
