package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.com.obmenix.models.User;
import cn.com.obmenix.pdk.api.IPstoreAPI;
import cn.com.obmenix.pdk.api.IPstoreHandler;
import cn.com.obmenix.pdk.api.PstoreAPIImpl;
import cn.com.obmenix.pdk.auth.ObmenixAuth;
import cn.com.obmenix.pdk.exception.PstoreUserException;
import cn.com.obmenix.provider.PstoreContract;
import cn.com.obmenix.pstore.PstoreUserServer;

@RunWith(RobolectricTestRunner.class)
public class AccountAuthTest {
    private static final String TYPE = "cn.com.obmenix.AUTH";
    private static final String USER = "{\"username\":\"zhangsan\",\"realname\":\"张三\",\"deptId\":\"320100\"}";
    private final Context ctx = Pstore.context();
    private final List<String> got = new ArrayList<>();
    private PstoreUserServer server;

    @Before
    public void setUp() throws Exception {
        server = new PstoreUserServer();
        server.grant("client-1", "tok-1", USER);
        Pstore.registerProvider();
        Pstore.row(PstoreContract.LinkInfo.CONTENT_URI, "raw", server.linkRaw());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void authTokenThroughTheAccountManager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObmenixAuth auth = new ObmenixAuth(activity, new ObmenixAuth.OnGetAuthTokenListener() {
            public void onGetAuthToken(String authToken) { got.add("token:" + authToken); }
            public void onError(int errorType, String errorSummary, String errorMessage) { got.add("error:" + errorType); }
        });
        auth.getAuthToken(TYPE, "client-1", "secret-1");
        Pstore.installPstore();
        auth.getAuthToken(TYPE, "client-1", "secret-1");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isOAuthAuthenticate", false));
        assertEquals("[error:16, error:17]", got.toString());
        got.clear();

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("cn.com.obmenix.pstore", "cn.com.obmenix.activity.MainActivity");
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        AccountManager am = AccountManager.get(ctx);
        ShadowAccountManager accounts = shadowOf(am);
        accounts.addAuthenticator(TYPE);
        Account one = new Account("zhangsan", TYPE), two = new Account("lisi", TYPE);
        accounts.addAccount(one);
        am.setAuthToken(one, "Read only", "tok-1");
        auth.getAuthToken(TYPE, "client-1", "secret-1");
        shadowOf(Looper.getMainLooper()).idle();

        accounts.addAccount(two);
        am.setAuthToken(two, "Read only", "tok-2");
        auth.getAuthToken(TYPE, "client-1", "secret-1");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[token:tok-1, token:tok-2]", got.toString());

        auth.invalidateAuthToken("lisi", TYPE, () -> got.add("invalidated"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(am.peekAuthToken(two, "Read only"));

        accounts.removeAllAccounts();
        auth.getAuthToken(TYPE, "client-1", "secret-1");
        assertEquals("secret-1", accounts.getNextAddAccountOptions().getString("client_secret"));
    }

    @Test
    public void userInfoFromThePstoreServer() throws Exception {
        ObmenixAuth.OnGetUserInfoListener onUser = new ObmenixAuth.OnGetUserInfoListener() {
            public void onGeUserInfo(Map<String, String> userInfo) { got.add("user:" + userInfo.get("name")); }
            public void onError(int errorType, String errorSummary, String errorMessage) { got.add("error:" + errorType); }
        };
        ObmenixAuth.getUserInfo(ctx, "client-1", "secret-1", "tok-1", onUser);
        ObmenixAuth.getUserInfo(ctx, "client-1", "secret-1", "tok-x", onUser);
        Pstore.await(() -> got.size() == 2);

        IPstoreAPI api = new PstoreAPIImpl();
        IPstoreHandler.Response res = new IPstoreHandler.Response() {
            public void onResponse(Bundle values) { got.add("bundle:" + values.getString("name")); }
            public void onPstoreException(PstoreUserException e) { got.add("error:" + e.getErrorCode()); }
        };
        api.requestUserInfo(ctx, res, "client-1", "tok-1");
        Pstore.await(() -> got.size() == 3);
        api.requestUserInfo(ctx, res, "client-1", "tok-x");
        Pstore.await(() -> got.size() == 4);
        IPstoreAPI.OnQueryUserListener onQuery = new IPstoreAPI.OnQueryUserListener() {
            public void onSuccessful(String raw) { got.add("raw:" + raw.equals(USER)); }
            public void onSuccessful(User user) { got.add("user:" + user.getAccount()); }
            public void onFailed(String error) { got.add("failed:" + error.substring(0, 3)); }
        };
        api.requestUserInfo(ctx, "client-1", "tok-1", true, onQuery);
        Pstore.await(() -> got.size() == 5);
        api.requestUserInfo(ctx, "client-1", "tok-1", false, onQuery);
        Pstore.await(() -> got.size() == 6);
        api.requestUserInfo(ctx, "client-2", "tok-1", false, onQuery);
        Pstore.await(() -> got.size() == 7);
        assertEquals("[user:张三, error:2, bundle:张三, error:401, raw:true, user:zhangsan, failed:401]", got.toString());
    }
}
