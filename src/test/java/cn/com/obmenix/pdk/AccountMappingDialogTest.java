package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.obmenix.pdk.widget.AccountMappingDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class AccountMappingDialogTest {
    public static class Host extends FragmentActivity implements AccountMappingDialogFragment.AccountMapping {
        String mapped;

        public void doMapping(String accessToken, CharSequence account, CharSequence pwd) {
            mapped = accessToken + "/" + account + "/" + pwd;
        }
    }

    @Test
    public void bindIsEnabledOnlyWhenBothFieldsAreFilled() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AccountMappingDialogFragment fragment = AccountMappingDialogFragment.newInstance("tok-1", "zhangsan", null, "OA");
        fragment.show(host.getSupportFragmentManager(), "mapping");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Button bind = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        EditText account = (EditText) fields.getChildAt(0), pwd = (EditText) fields.getChildAt(1);
        assertFalse(bind.isEnabled());
        pwd.setText("secret");
        assertTrue(bind.isEnabled());
        account.setText("");
        assertFalse(bind.isEnabled());
        account.setText("lisi");
        bind.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-1/lisi/secret", host.mapped);
    }
}
