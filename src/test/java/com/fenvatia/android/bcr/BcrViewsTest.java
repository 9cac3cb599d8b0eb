package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.android.bcr.adapter.FieldAdapter;
import com.fenvatia.android.bcr.adapter.GalleryAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.views.FieldListView;
import com.fenvatia.android.bcr.views.FieldTypeView;
import com.fenvatia.android.bcr.views.RecoImageView;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.FieldList;
import com.fenvatia.android.bcr.vo.Image;
import com.fenvatia.android.bcr.vo.ImageList;
import com.fenvatia.scan.idcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9: field actions, gallery grid, editor rows, field-type list, icon bytes. */
public class BcrViewsTest extends BcrTestBase {

    @Test
    public void fieldActionsAndInlineEdit() {
        long id = bm.addBizcard(card("张三", "北京市海淀区", null));
        FieldList fields = bm.getFieldsByBizId(id);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> dismissed = new ArrayList<>();
        String[][] expected = {
                {Intent.ACTION_CALL, "tel:北京市海淀区"}, {Intent.ACTION_SENDTO, "smsto:北京市海淀区"},
                {Intent.ACTION_SENDTO, "mailto:北京市海淀区"}, {Intent.ACTION_VIEW, "http://北京市海淀区"},
                {Intent.ACTION_VIEW, "geo:0,0?q=" + Uri.encode("北京市海淀区")}};
        FieldList one = new FieldList();
        one.add(fields.get(1));
        for (int type = 1; type <= 5; type++) {
            FieldAdapter fa = new FieldAdapter(a, one, type);
            fa.setDialogDismissListener(dismissed::add);
            fa.getView(0, null, null).findViewById(R.id.field_adapter_view).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(expected[type - 1][0], started.getAction());
            assertEquals(expected[type - 1][1], started.getDataString());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), dismissed);

        FieldAdapter fa = new FieldAdapter(a, one, FieldAdapter.TYPE_ADDRESS);
        View row = fa.getView(0, null, null);
        row.findViewById(R.id.field_adapter_view).performLongClick();
        row = fa.getView(0, row, null);
        EditText edit = row.findViewById(R.id.field_adapter_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("上海市");
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
        assertEquals("上海市", bm.getFieldsByBizId(id).get(1).value);
    }

    @Test
    public void galleryRowsTypesAndIcon() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bmp = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(App.getImagePath("c.jpg"))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ImageList images = new ImageList();
        images.add(new Image("c.jpg", false));
        GalleryAdapter ga = new GalleryAdapter(a, images);
        View cell = ga.getView(0, null, null);
        ((CheckBox) cell.findViewById(R.id.grid_item_cb)).setChecked(true);
        assertEquals(Arrays.asList("c.jpg"), ga.getCheckedImagesName());

        Bizcard b = card("张三", "北京市", null);
        b.note = "备忘";
        FieldListView list = new FieldListView(a);
        List<Object> clicked = new ArrayList<>();
        list.setListener(v -> clicked.add(v.getTag()), null, null);
        list.setData(b);
        list.notifyDataSetChanged();
        assertEquals(3, list.getChildCount());
        EditText note = list.getChildAt(2).findViewById(com.telvanex.webview.R.id.bizcard_edit_note_field);
        assertEquals("备忘", note.getText().toString());
        list.getChildAt(1).findViewById(com.telvanex.webview.R.id.field_add).performClick();
        list.getChildAt(0).findViewById(com.telvanex.webview.R.id.field_remove).performClick();
        assertEquals(Arrays.asList(1, 0), clicked);

        FieldTypeView types = new FieldTypeView(a);
        List<Integer> picked = new ArrayList<>();
        types.setOnFieldTypeItemClickListener((v, type) -> picked.add(type));
        View row = types.getAdapter().getView(2, null, types);
        TextView label = row.findViewById(R.id.field_type_view_name);
        assertEquals("民族", label.getText().toString());
        label.performClick();
        types.getAdapter().getView(4, null, types).findViewById(R.id.field_type_view_icon).performClick();
        assertEquals(Arrays.asList(11, 6), picked);

        RecoImageView reco = new RecoImageView(a);
        reco.setImagePath(App.getImagePath("c.jpg"), 400, 250);
        byte[] icon = reco.getIconByte();
        Bitmap decoded = android.graphics.BitmapFactory.decodeByteArray(icon, 0, icon.length);
        assertEquals(50, decoded.getWidth());                 // sampled down by 8
    }
}
