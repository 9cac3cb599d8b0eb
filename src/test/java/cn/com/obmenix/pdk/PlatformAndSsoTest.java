package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import cn.com.obmenix.pdk.auth.Oauth2AccessToken;
import cn.com.obmenix.pdk.auth.PstoreAuth;
import cn.com.obmenix.pdk.auth.PstoreAuthListener;
import cn.com.obmenix.pdk.auth.sso.SsoHandler;
import cn.com.obmenix.pdk.exception.PstoreAuthException;
import cn.com.obmenix.pdk.utils.PlatformUtils;
import cn.com.obmenix.provider.PstoreContract;

@RunWith(RobolectricTestRunner.class)
public class PlatformAndSsoTest {
    private final ShadowApplication app = shadowOf(Pstore.context());
    private final List<String> got = new ArrayList<>();
    private final PstoreAuthListener listener = new PstoreAuthListener() {
        public void onComplete(Oauth2AccessToken accessToken) { got.add("token:" + accessToken.getToken()); }
        public void onPstoreException(PstoreAuthException e) { got.add(e.getErrorCode() + ":" + e.getErrorType()); }
        public void onCancel() { got.add("cancel"); }
    };

    @Before
    public void setUp() {
        Pstore.registerProvider();
    }

    @Test
    public void platformChecksLaunchesAndUris() {
        assertFalse(PlatformUtils.isInstalled(Pstore.context()));
        assertFalse(Utils.isPstoreInstalled(Pstore.context()));
        Pstore.installPstore();
        assertTrue(PlatformUtils.isInstalled(Pstore.context()));
        assertTrue(Utils.isPstoreInstalled(Pstore.context()));
        assertFalse(PlatformUtils.isLogin(Pstore.context()));
        Pstore.row(PstoreContract.CONTENT_URI, "isPstoreLogged", "TRUE");
        assertTrue(PlatformUtils.isLogin(Pstore.context()));

        PlatformUtils.launchPlatform(Pstore.context());
        Intent launch = app.getNextStartedActivity();
        assertEquals("cn.com.obmenix.activity.MainActivity", launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("isOAuth2Authorize", false));
        assertEquals("com.telvanex.webview", launch.getStringExtra("pkg"));
        PlatformUtils.switchToPlatform(Pstore.context());
        assertEquals("cn.com.obmenix.pstore", app.getNextStartedActivity().getComponent().getPackageName());
        Utils.backToPstore(Pstore.context());
        assertEquals("cn.com.obmenix.pstore", app.getNextStartedActivity().getComponent().getPackageName());
        PlatformUtils.jumpToAppDetails(Pstore.context());
        assertEquals("market://details?id=com.telvanex.webview", app.getNextStartedActivity().getDataString());

        assertEquals("pstore://myapps?from=com.telvanex.webview", PstoreUriUtils.generateMyAppsUri(Pstore.context()).toString());
        assertEquals("pstore://shop?a=1&b=2", PstoreUriUtils.generateUri("pstore", "shop", new String[]{"a", "1"}, new String[]{"b"}, new String[]{"b", "2"}));
    }

    @Test
    public void ssoThroughThePstoreApp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PstoreAuth auth = new PstoreAuth(activity, "app-key-1", "http://127.0.0.1/callback", "userinfo");
        SsoHandler sso = new SsoHandler(activity, auth);
        sso.authorize(listener);
        Pstore.installPstore();
        sso.authorize(listener);
        assertEquals("[16:PLATFORM_NOT_INSTALLED, 17:PLATFORM_NOT_LOGIN]", got.toString());
        assertTrue(app.getNextStartedActivity().getBooleanExtra("isOAuth2Authorize", false));
        got.clear();

        Pstore.row(PstoreContract.CONTENT_URI, "isPstoreLogged", "true");
        sso.authorize(listener);
        ShadowActivity.IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, start.requestCode);
        assertEquals("cn.com.obmenix.activity.SsoActivity", start.intent.getComponent().getClassName());
        assertEquals("app-key-1", start.intent.getStringExtra("appKey"));
        assertEquals(3, start.intent.getIntExtra("_pstore_command_type", 0));
        sso.authorizeCallBack(10000, Activity.RESULT_OK, new Intent().putExtra("access_token", "at-1").putExtra("expires_in", "3600"));
        sso.authorizeCallBack(10000, Activity.RESULT_OK, new Intent().putExtra("error_code", 21).putExtra("error_type", "DENIED"));
        sso.authorizeCallBack(10000, Activity.RESULT_OK, null);
        sso.authorizeCallBack(10000, Activity.RESULT_OK, new Intent());
        sso.authorizeCallBack(10000, Activity.RESULT_CANCELED, new Intent().putExtra("error_code", 22).putExtra("error_type", "BACK"));
        sso.authorizeCallBack(10000, Activity.RESULT_CANCELED, null);
        assertEquals("[token:at-1, 21:DENIED, -100:, -100:, 22:BACK, cancel]", got.toString());

        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        new SsoHandler(fragment, auth).authorizeRefresh(listener);
        start = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, start.requestCode & 0xffff);
        assertEquals(4, start.intent.getIntExtra("_pstore_command_type", 0));
    }
}
