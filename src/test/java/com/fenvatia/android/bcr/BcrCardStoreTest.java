package com.fenvatia.android.bcr;

import static org.junit.Assert.*;

import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.fenvatia.android.bcr.vo.MultiBizInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 1-2: the card store, lists and search keys, groups, my cards, batch review. */
public class BcrCardStoreTest extends BcrTestBase {

    @Test
    public void cardAndFieldsRoundTrip() {
        Bizcard b = card("张三", "北京市海淀区", "110101199001011234");
        b.note = "见过一次";
        b.cardType = 6;
        long id = bm.addBizcard(b);

        Bizcard r = bm.getBizcardById("" + id);
        assertEquals(3, r.fields.size());
        assertEquals("张三", r.displayName);
        assertEquals("zhangsan", r.sortKeyNamePinYin);
        assertEquals(6, r.cardType);
        assertEquals("北京市海淀区", r.toolBarAddress.get(0).value);
        assertEquals(1, bm.getSimpleBizcardById("" + id).toolBarAddress.size());

        assertTrue(bm.setImageDegress(id, 90));
        assertFalse(bm.setImageDegress(id + 100, 90));
        bm.updateBizcardNote(id, "常联系");
        r = bm.getBizcardById("" + id);
        assertEquals(90, r.imageDegrees);
        assertEquals("常联系", r.note);

        // edit: rename, drop the address, add a sex field
        r.fields.get(0).value = "张四";
        Field addr = r.fields.remove(1);
        addr.isValid = 0;
        r.delFields.add(addr);
        r.fields.add(new Field(4, "男"));
        for (Field f : r.fields) f.bizId = id;
        bm.updateBizcard(r);
        Bizcard u = bm.getBizcardById("" + id);
        assertEquals("张四", u.displayName);
        assertEquals(90, u.imageDegrees);
        assertEquals(0, u.toolBarAddress.size());
        assertEquals(3, bm.getFieldsByBizId(id).size());

        Field sex = bm.getFieldsByBizId(id).get(1);
        sex.value = "女";
        bm.updateField(sex);
        assertEquals("女", bm.getFieldsByBizId(id).get(1).value);
        bm.deleteFieldById(sex.id);
        assertEquals(2, bm.getFieldsByBizId(id).size());

        bm.deleteBizcardById(id);
        assertEquals(0, bm.getAllBizcards(BizcardManager.SORT_TYPE_DATE_DESC).size());
    }

    private static ArrayList<String> names(BizcardList l) {
        ArrayList<String> n = new ArrayList<>();
        for (Bizcard b : l) n.add(b.displayName);
        return n;
    }

    @Test
    public void listsGroupsAndSearchKeys() {
        long wang = bm.addBizcard(card("王五", null, null));
        long li = bm.addBizcard(card("李四", null, null));
        long alice = bm.addBizcard(card("Alice", null, null));

        assertEquals(Arrays.asList("Alice", "李四", "王五"),
                names(bm.getAllBizcards(BizcardManager.SORT_TYPE_NAME_ASC)));
        assertEquals(Arrays.asList("王五", "李四", "Alice"),
                names(bm.getAllBizcards(BizcardManager.SORT_TYPE_NAME_DESC)));
        assertEquals(3, bm.getLatelyBizcards(BizcardManager.SORT_TYPE_DATE_DESC).size());
        String filter = bm.getBizcardById("" + wang).filterString;
        assertTrue(filter, filter.contains("ww") && filter.contains("wangwu"));

        Group g = new Group();
        g.name = "客户";
        g.isValid = 1;
        g.id = bm.addGroup(g);
        assertTrue(g.id > BizcardManager.GROUP_ID_PERMIT);
        assertTrue(bm.groupExists("客户"));
        bm.addBizGroup(new ArrayList<>(Arrays.asList(new BizGroup(li, g.id))), li);
        bm.addBizGroupCommonly(alice);
        assertTrue(bm.isCommonly(alice));
        assertEquals(Arrays.asList("李四"), names(bm.getBizcardsByGroup(g.id, 1)));
        assertEquals(Arrays.asList("Alice", "王五"), names(bm.getNoneGroupBizcards(1)));
        assertEquals(Arrays.asList(g.id), bm.getGroupIdsByBizId(li));

        GroupList edit = bm.getBizEditGroups();
        assertEquals("未分组", edit.get(0).name);
        assertEquals("收藏", edit.get(1).name);
        assertEquals("身份证", edit.get(2).name);
        assertEquals("客户", edit.get(edit.size() - 1).name);

        bm.deleteBizGroupCommonly(alice);
        assertFalse(bm.isCommonly(alice));
        bm.deleteGroup(g);
        assertFalse(bm.groupExists("客户"));
        assertEquals(0, bm.getBizcardsByGroup(g.id, 1).size());

        // the latest fifty are the most recently updated cards, whatever the sort
        for (int i = 0; i < 50; i++) bm.addBizcard(card("B" + i, null, null));
        bm.getWritableDatabase().execSQL("UPDATE t_bizcard SET UPDATE_DATE = '2000-01-01 00:00:00'");
        bm.addBizcard(card("A", null, null));
        ArrayList<String> latest = names(bm.getLatelyBizcards(BizcardManager.SORT_TYPE_NAME_DESC));
        assertEquals(50, latest.size());
        assertEquals("A", latest.get(49));
    }

    @Test
    public void myCardsAndBatchReview() {
        Bizcard a = card("甲", null, null);
        a.type = 1;
        Bizcard b = card("乙", null, null);
        b.type = 1;
        long ida = bm.addBizcard(a);
        long idb = bm.addBizcard(b);
        bm.setMyCardMainDisplay(ida);
        bm.setMyCardMainDisplay(idb);
        assertEquals(idb, bm.getMyCardMainDisplay().id);
        assertEquals("乙", bm.getMyCard().fields.get(0).value);
        assertEquals(2, bm.getMyCardCount());
        BizcardList mine = bm.getMyCards();
        assertEquals(3, mine.size());
        assertEquals(-1, mine.get(2).type);
        assertEquals(0, bm.getAllBizcards(1).size());

        // three unsaved results of one multi-recognition, the second without a name
        ArrayList<String> ids = new ArrayList<>();
        for (String n : new String[] {"丙", " ", "丁"}) {
            Bizcard c = card(n, null, null);
            c.isValid = 0;
            ids.add("" + bm.addBizcard(c));
        }
        MultiBizInfo info = new MultiBizInfo(ids);
        assertEquals(1, bm.checkingAllName(info));
        info.setSaved(0, true);
        info.setSaved(2, true);
        bm.saveBizcardById(info);
        bm.batchDelBizcard(info);
        assertEquals(Arrays.asList("丙", "丁"), names(bm.getAllBizcards(BizcardManager.SORT_TYPE_DATE_ASC)));
        bm.batchDelBizcard(new ArrayList<>(Arrays.asList(ids.get(0))));
        assertEquals(1, bm.getAllBizcards(1).size());
    }
}
