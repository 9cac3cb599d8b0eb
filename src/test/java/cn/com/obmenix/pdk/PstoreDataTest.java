package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.models.User;
import cn.com.obmenix.provider.PstoreContract;

@RunWith(RobolectricTestRunner.class)
public class PstoreDataTest {
    private final Context ctx = Pstore.context();

    @Before
    public void setUp() {
        Pstore.registerProvider();
    }

    @Test
    public void readsUserLinkAndServerTimeFromThePstoreApp() {
        assertNull(UserInfo.getUser(ctx));
        assertNull(UserInfo.getUserInfo(ctx));
        assertNull(LinkInfo.getHost(ctx));
        assertEquals(0, ServerSyncTime.getTimeMillis(ctx));

        String raw = "{\"username\":\"zhangsan\",\"realname\":\"张三\",\"deptId\":\"320100\"}";
        Pstore.row(PstoreContract.UserInfo.CONTENT_URI, "account", "zhangsan", "idcard", "320102199001011234",
                "extra_1", "320102199001011234", "dept_id", "320100", "raw", raw);
        Pstore.row(PstoreContract.LinkInfo.CONTENT_URI, "raw", "{\"ip\":\"127.0.0.1\",\"port\":\"8088\"}");
        Pstore.row(PstoreContract.ServerSyncTime.CONTENT_URI, "time_millis", "1700000000000",
                "time_fromat", "2023-11-15 06:13:20");

        assertEquals("320100", UserInfo.getUserInfo(ctx).get("dept_id"));
        assertEquals("zhangsan", UserInfo.getAccount(ctx));
        assertEquals("320102199001011234", UserInfo.getIdcard(ctx));
        assertEquals(raw, UserInfo.getUserRawData(ctx));
        User user = UserInfo.getUser(ctx);
        assertEquals("张三", user.getName());
        assertEquals("320100", user.getDeptId());

        assertEquals("8088", LinkInfo.getLink(ctx).getPort());
        assertEquals("127.0.0.1:8088", LinkInfo.getHost(ctx));

        assertEquals(1700000000000L, ServerSyncTime.getTimeMillis(ctx));
        assertEquals("2023-11-15 06:13:20", ServerSyncTime.getTimeFormat(ctx));
    }
}
