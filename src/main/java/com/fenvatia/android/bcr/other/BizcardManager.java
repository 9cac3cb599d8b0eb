/*
 * Stores scanned business cards in a local SQLite database and hands them to the app as Bizcard,
 * Field, Group and BizGroup objects. Cards live in t_bizcard, their values in t_field keyed by
 * BIZ_ID, groups in t_group, and card-to-group links in t_biz_group. Many removals only set
 * IS_VALID to 0, so most reads filter on IS_VALID = 1. Each public method opens the database
 * through the SQLiteOpenHelper and keeps it in the shared rdb or wdb field. It then does its work,
 * often inside one transaction, and most methods end by calling close(). The static list readers
 * work on a database the caller has already opened.
 */
package com.fenvatia.android.bcr.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.BizGroupList;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Field;
import com.fenvatia.android.bcr.vo.FieldList;
import com.fenvatia.android.bcr.vo.Group;
import com.fenvatia.android.bcr.vo.GroupList;
import com.fenvatia.android.bcr.vo.MultiBizInfo;
import com.telvanex.webview.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One helper object serves every caller of get(), so rdb and wdb are overwritten on each call. The
 * helper hands out one cached database, so close() at the end of one method closes the database
 * that any other method is still using; getSimpleBizcardById catches the resulting
 * IllegalStateException and retries.
 */
public class BizcardManager extends SQLiteOpenHelper {

	public static final String DB_FILENAME 		= "bcr.db2";

	/**
	 * Raising this value makes the helper run onUpgrade on an existing database the next time it
	 * is opened.
	 */
	private static final int DB_VERSION 			= 1000020011;

	public static final String TB_BIZCARD 		= "t_bizcard";

	public static final String TB_FIELD 		= "t_field";

	public static final String TB_GROUP		= "t_group";

	public static final String TB_BIZ_GROUP	= "t_biz_group";

	/**
	 * Created lazily by get() and shared by every caller of it.
	 */
	private static BizcardManager mDBHandler 	= null;

	/**
	 * Static so the static row readers can look up group names; each constructor call overwrites
	 * it.
	 */
	private static Context mContext			= null;

	private SQLiteDatabase rdb		= null;

	private SQLiteDatabase wdb		= null;

	/**
	 * Group ids 0 and 5–9 are seeded rows of t_group, while 1–4 are not seeded; readGroupRets
	 * supplies display names for ids 0–3 from resources.
	 */
	public static final int GROUP_ID_ALL 				= 0;

	public static final int GROUP_ID_NONE 			= 1;

	public static final int GROUP_ID_COMMONLY 		= 2;

	public static final int GROUP_ID_LATELY 			= 3;

	/**
	 * Used as a lower bound. A query on _id > 4 returns the seeded ids 5–9 plus any groups added
	 * later. Because 9 is the highest seeded id, SQLite's AUTOINCREMENT numbers new groups from 10
	 * upward.
	 */
	public static final int GROUP_ID_ADD 				= 4;

	public static final int GROUP_ID_IDCARD 			= 5;

	public static final int GROUP_ID_DRIVING_LICENCE 	= 6;

	public static final int GROUP_ID_DRIVING_PERMIT 	= 7;

	public static final int GROUP_ID_PASSPORT 		= 8;

	public static final int GROUP_ID_PERMIT 			= 9;

	/**
	 * getBizcardOrderBy turns these into ORDER BY clauses, and any other value falls back to
	 * CREATE_DATE DESC.
	 */
	public static final int SORT_TYPE_NAME_ASC		= 1;
	public static final int SORT_TYPE_NAME_DESC		= 2;
	public static final int SORT_TYPE_DATE_ASC		= 3;
	public static final int SORT_TYPE_DATE_DESC		= 4;
	public static final int SORT_TYPE_CORP_ASC		= 5;
	public static final int SORT_TYPE_CORP_DESC	= 6;

	/** 批量增加名片
	 * 
	 * @param bizcards
	 * @return
	 */
	public boolean batchAddBizcard(BizcardList bizcards) {
		// Each card row is inserted first so that its new rowid can be stamped on its fields. If
		// insert fails it returns -1, and the fields are then stored with BIZ_ID -1. All inserts
		// share one transaction and are committed together at endTransaction.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		for(Bizcard bizcard2 : bizcards) {
			long bizcardId = wdb.insert(TB_BIZCARD, null, bizcard2.getContentValues());
			addFields(wdb, bizcardId, bizcard2);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return true;
	}

	/** 批量删除名片
	 * 
	 * @param info
	 * @return
	 */
	public boolean batchDelBizcard(MultiBizInfo info) {
		// Only entries whose isSaved(i) is false are removed, and only from t_bizcard; their
		// t_field and t_biz_group rows are left as they are. Example: three entries with isSaved
		// true, false, true delete just the second card.
		String where = "";
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		for(int i = 0; i < info.size(); i ++) {
			if(! info.isSaved(i)) {
				where = "_ID = " + info.getId(i);
				wdb.delete(TB_BIZCARD, where, null);
			}
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return true;
	}
	
	/**
	 * Each id string is pasted straight into the WHERE clause, so it has to be a numeric id. As
	 * with the other overload, only t_bizcard rows are deleted.
	 */
	public boolean batchDelBizcard(ArrayList<String> bizcardIds) {
		String where = "";
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		for(String id : bizcardIds) {
			where = "_ID = " + id;
			wdb.delete(TB_BIZCARD, where, null);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return true;
	}

	/**
	 * Returns the index in info of the first card whose valid type-1 field values, joined
	 * together, are missing or blank, or -1 when every card has some. Example: a card with values
	 * " " and "" joins to " ", which trims to "", so its index is returned. The scan stops at that
	 * first hit, and later cards are not checked. The transaction only groups the reads; nothing
	 * is written.
	 */
	public int checkingAllName(MultiBizInfo info) {
		int nameNullIndex = -1;
		String fieldSQL = "SELECT VALUE FROM " + TB_FIELD + " WHERE IS_VALID = 1 AND TYPE = 1 AND BIZ_ID = ";
		rdb = getReadableDatabase();
		rdb.beginTransaction();
		String name = null;
		Cursor cursor = null;
		for(int i = 0, len = info.size(); i < len; i ++) {
			name = "";
			cursor = rdb.rawQuery(fieldSQL + info.getId(i), null);
			// A card with no matching rows counts the same as a blank one.
			if(cursor.getCount() != 0) {
				cursor.moveToFirst();
				while(! cursor.isAfterLast()) {
					name += cursor.getString(0);
					cursor.moveToNext();
				}
			} else {
				if(cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
				nameNullIndex = i;
				break;
			}
			if("".equals(name.trim())) {
				if(cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
				nameNullIndex = i;
				break;
			}
			if(cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		rdb.setTransactionSuccessful();
		rdb.endTransaction();
		close();
		return nameNullIndex;
	}

	/** 删除名片
	 * 
	 * @param bizcardId
	 * @return
	 */
	public boolean deleteBizcardById(long bizcardId) {
		// A hard delete of the card row only; its fields stay in t_field.
		wdb = getWritableDatabase();
		String where = "_ID = " + bizcardId;
		wdb.delete(TB_BIZCARD, where, null);
		close();
		return true;
	}
	
	/**
	 * A soft delete: the row is kept with IS_VALID = 0, and every field query filters such rows
	 * out.
	 */
	public void deleteFieldById(long fieldId) {
		wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 0);
		String where = "_ID = " + fieldId;
		wdb.update(TB_FIELD, values, where, null);
		close();
	}
	
	/**
	 * Clears IMAGE_PATH on every field row of the card, valid or not; the values themselves are
	 * left alone.
	 */
	public void deleteFieldImageByBizId(long bizcardId) {
		wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.putNull("IMAGE_PATH");
		String where = "BIZ_ID = " + bizcardId;
		wdb.update(TB_FIELD, values, where, null);
		close();
	}

	/** 删除名片分组
	 * 
	 * @param group
	 */
	public void deleteGroup(Group group) {
		// Marks the group and all of its card links invalid, but the cards stay. A card whose only
		// valid link was to this group then shows up in getNoneGroupBizcards. The lowercase column
		// names work because SQLite matches column names without regard to case.
		wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_valid", 0);
		String where = "_id = " + group.id;
		wdb.update(TB_GROUP, values, where, null);
		where = "GROUP_ID = " + group.id;
		wdb.update(TB_BIZ_GROUP, values, where, null);
		close();
	}

	/** 清空名片数据库
	 * 
	 * @return
	 * 
	 * 0.开始事务
	 * 1.删除名片，删除字段，删除名片分组关系
	 * 2.提交事务
	 * 3.结束事务
	 */
	public boolean empty(boolean deleteGroup) {
		// All cards, fields and links are deleted together. With deleteGroup true, only groups
		// above GROUP_ID_PERMIT are removed, so the seeded ids 0–9 stay. With false, the WHERE is
		// null and every t_group row is removed, seeded ones included.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		wdb.delete(TB_BIZCARD, null, null);
		wdb.delete(TB_FIELD, null, null);
		wdb.delete(TB_BIZ_GROUP, null, null);
		String where = deleteGroup ? "_ID > " + GROUP_ID_PERMIT : null;
		wdb.delete(TB_GROUP, where, null);
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return true;
	}

	/** 获取所有名片
	 * 
	 * @return
	 * 
	 * 1.查询所有名片
	 * 2.判断查询结果是否为0
	 * 3.如果不为0根据每张名片的id查询该名片的字段
	 * 4.每查询完一张名片必须加入名片列表
	 * 5.关闭结果集
	 * 6.返回名片列表
	 */
	public BizcardList getAllBizcards(int orderKey) {
		// Lists only TYPE 0 cards; the getMyCard methods read the TYPE 1 cards. Inside
		// parseBizcards, one extra query per card loads that card's fields.
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND TYPE = 0";
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, getBizcardOrderBy(orderKey));
		// parseBizcards closes rets itself, so the check below finds it already closed.
		BizcardList bizcards = parseBizcards(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcards;
	}

	/** 获取所有与名片关联的联系人的id
	 * 
	 * @return
	 * 
	 * 1.查询所有名片
	 * 2.判断查询结果是否为0
	 * 3.如果不为0，取出EXPORTED字段
	 * 4.把该字段的值加入数据列表中
	 * 5.关闭结果集
	 * 6.返回数据列表
	 */
	public ArrayList<Long> getBizContactIds() {
		// EXPORTED holds the contact id written by updateBizcardContactId, and 0 means not
		// exported. Only positive values from valid cards are returned.
		ArrayList<Long> ids  = new ArrayList<Long>();
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND EXPORTED > 0";
		Cursor rets = rdb.query(TB_BIZCARD, new String[]{"EXPORTED"}, where, null, null, null, null);
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				ids.add(rets.getLong(0));
				rets.moveToNext();
			}
		}
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return ids;
	}

	/**
	 * 名片编辑时，获取所有分组
	 * 
	 * @return
	 */
	public GroupList getBizEditGroups() {
		rdb = getReadableDatabase();
		// The _id > 4 filter leaves out group 0 and any rows with ids 1–4.
		Cursor rets = rdb.query(TB_GROUP, null, "is_valid = 1 and _id > " + GROUP_ID_ADD, null, null, null, "SORT_KEY ASC");
		GroupList groups = cursor2Groups(rets);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		// COMMONLY is inserted at index 0 first, and NONE is then pushed ahead of it. The result
		// is [NONE, COMMONLY, other groups by SORT_KEY], with names taken from resources.
		groups.add(0, new Group(GROUP_ID_COMMONLY, mContext.getString(R.string.bcr_group_commonly)));
		groups.add(0, new Group(GROUP_ID_NONE, mContext.getString(R.string.bcr_group_none)));
		return groups;
	}

	/** 根据Id查询一张名片
	 * 
	 * @param bizcardId
	 * @return
	 */
	public Bizcard getBizcardById(String bizcardId) {
		// The card row is read whatever its IS_VALID, while only valid fields are attached,
		// ordered by SORT_KEY and then TYPE. If no card has this id, parseBizcard returns null.
		rdb = getReadableDatabase();
		String where = "_ID = " + bizcardId;
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, null);
		where = "IS_VALID = 1 AND BIZ_ID = " + bizcardId;
		Cursor rets2 = rdb.query(TB_FIELD, null, where, null, null, null, "SORT_KEY ASC, TYPE ASC");
		Bizcard bizcard = parseBizcard(rets);
		parseFields(bizcard, rets2);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		if(rets2 != null) {
			if(! rets2.isClosed()) {
				rets2.close();
			}
		}
		close();
		return bizcard;
	}

	/**
	 * Returns an open cursor that the caller must close. rdb is reopened only when it is null or
	 * closed, so a later close() from any other method also closes the database behind this
	 * cursor.
	 */
	public Cursor getBizcards(int orderKey) {
		if(rdb == null || ! rdb.isOpen()) {
			rdb = getReadableDatabase();
		}
		String where = "IS_VALID = 1 AND TYPE = 0";
		Cursor cursor = rdb.query(TB_BIZCARD, null, where, null, null, null, getBizcardOrderBy(orderKey));
		// getCount() makes the cursor run its query and fill its first window now, while the
		// database is known to be open.
		cursor.getCount();
		return cursor;
	}

	/** 根据分组查询联系人
	 * 
	 * @param groupId
	 * @return
	 */
	public BizcardList getBizcardsByGroup(long groupId, int orderKey) {
		// A card is listed when it has a valid link to groupId and is itself valid and TYPE 0.
		// Sorting uses the same ORDER BY text as the other lists.
		String sql = "SELECT * FROM t_bizcard WHERE _ID IN (SELECT BIZCARD_ID FROM t_biz_group "
				+ "WHERE IS_VALID = 1 AND GROUP_ID = " + groupId + ") AND TYPE = 0 AND IS_VALID = 1 order by "
				+ getBizcardOrderBy(orderKey);
		rdb = getReadableDatabase();
		Cursor rets = rdb.rawQuery(sql, null);
		BizcardList bizcards = parseBizcards(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcards;
	}

	public BizcardList getBizcardsByGroup(Group group, int orderKey) {
		return getBizcardsByGroup(group.id, orderKey);
	}

	/**
	 * Only the _ID column is fetched; callers take the count from getCount() on the returned
	 * cursor and must close it.
	 */
	public Cursor getBizcardsCount() {
		if(rdb == null || ! rdb.isOpen()) {
			rdb = getReadableDatabase();
		}
		String where = "IS_VALID = 1 AND TYPE = 0";
		Cursor cursor = rdb.query(TB_BIZCARD, new String[] { "_ID" }, where, null, null, null,
				null);
		cursor.getCount();
		return cursor;
	}

	/** 获取字段
	 * 
	 * @param id
	 * @return
	 * 
	 * 如果为0返回空
	 */
	public FieldList getFieldsByBizId(long id) {
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND BIZ_ID = " + id;
		Cursor rets2 = rdb.query(TB_FIELD, null, where, null, null, null, "SORT_KEY ASC, TYPE ASC");
		// parseFields closes the cursor it reads, so the check below has nothing left to close.
		FieldList fields = parseFields(rets2);
		if(rets2 != null) {
			if(! rets2.isClosed()) {
				rets2.close();
			}
		}
		close();
		return fields;
	}

	/** 根据联系人查询所属分组id
	 * 
	 * @param bizId
	 * @return
	 * 
	 * 1.定义list 保存所查询出的分组id
	 * 2.执行查询
	 * 3.随后将该分组id保存到list中
	 * 4.关闭结果集
	 * 5.返回list
	 */
	public ArrayList<Long> getGroupIdsByBizId(long bizId) {
		ArrayList<Long> groupIds = new ArrayList<Long>();
		String where = "IS_VALID = 1 AND BIZCARD_ID = " + bizId;
		rdb = getReadableDatabase();
		Cursor rets = rdb.query(TB_BIZ_GROUP, new String[]{"GROUP_ID"}, where, null, null, null, null);
		// On an empty result moveToFirst() fails and isAfterLast() is true, so the loop is skipped
		// and an empty list is returned.
		rets.moveToFirst();
		while(! rets.isAfterLast()) {
			groupIds.add(rets.getLong(0));
			rets.moveToNext();
		}
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return groupIds;
	}

	public GroupList getGroups() {
		rdb = getReadableDatabase();
		// Keeps group 2 plus every group above 4, which drops ids 0, 1, 3 and 4. The list is
		// ordered by SORT_KEY, and readGroupRets gives group 2 its resource name.
		Cursor rets = rdb.query(TB_GROUP, null, "is_valid = 1 and (_id = 2 or _id > " + GROUP_ID_ADD + ")", null, null, null, "SORT_KEY ASC");
		GroupList groups = cursor2Groups(rets);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return groups;
	}

	/**
	 * 最近五十张
	 * @param orderKey
	 * @return
	 */
	public BizcardList getLatelyBizcards(int orderKey) {
		rdb = getReadableDatabase();
		String order = null;
		switch (orderKey) {
		case SORT_TYPE_DATE_ASC:
			// The date sorts here use UPDATE_DATE, not CREATE_DATE as getBizcardOrderBy does. The
			// 50 most recently updated cards are chosen first, then sorted by orderKey.
			order = "UPDATE_DATE ASC";
			break;
		case SORT_TYPE_DATE_DESC:
			order = "UPDATE_DATE DESC";
			break;
		default:
			order = getBizcardOrderBy(orderKey);
			break;
		}
		// Example: with 80 valid TYPE 0 cards and SORT_TYPE_NAME_ASC, the 30 least recently
		// updated cards are left out and the other 50 come back ordered by SORT_KEY_NAME_PINYIN.
		String where = "_ID IN (SELECT _ID FROM " + TB_BIZCARD
				+ " WHERE IS_VALID = 1 AND TYPE = 0 ORDER BY UPDATE_DATE DESC limit 0, 50)";
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, order);
		BizcardList bizcards = parseBizcards(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcards;
	}

	public String getMailToAccount(ArrayList<String> bizIds) {
		return "";
	}

	/**
	 * Reads the TYPE 1 card flagged DISPLAY = 1 together with its fields. If several rows match
	 * only the first is used, and it returns null when none match.
	 */
	public Bizcard getMyCard() {
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, null);
		Bizcard bizcard = parseBizcard(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcard;
	}


	/**
	 * Counts all valid TYPE 1 cards, displayed or not.
	 */
	public int getMyCardCount() {
		int result = 0;
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND TYPE = 1";
		Cursor rets = rdb.query(TB_BIZCARD, new String[] { "_ID" }, where, null, null, null,
				null);
		result = rets.getCount();
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return result;
	}

	/**
	 * Selects the same row as getMyCard, but through the one-argument parseBizcard, so the
	 * returned card carries no fields.
	 */
	public Bizcard getMyCardMainDisplay() {
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1";
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, null);
		Bizcard bizcard = parseBizcard(rets);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcard;
	}

	/**
	 * Ordered by CREATE_DATE, newest first.
	 */
	public BizcardList getMyCards() {
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND TYPE = 1";
		Cursor rets = rdb.query(TB_BIZCARD, null, where, null, null, null, getBizcardOrderBy(SORT_TYPE_DATE_DESC));
		BizcardList bizcards = parseBizcards(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		// A blank Bizcard with type -1 is appended, so the list always has one more entry than
		// there are stored cards. When there are no cards it holds one entry.
		Bizcard bizcard = new Bizcard();
		bizcard.type = -1;
		bizcards.add(bizcard);
		return bizcards;
	}


	/** 获取所有未分组名片（收藏分组除外）
	 * 
	 * @return
	 * 
	 * 1.查询所有未分组名片
	 * 2.判断查询结果是否为0
	 * 3.如果不为0根据每张名片的id查询该名片的字段
	 * 4.每查询完一张名片必须加入名片列表
	 * 5.关闭结果集
	 * 6.返回名片列表
	 * @param orderKey 
	 */
	public BizcardList getNoneGroupBizcards(int orderKey) {
		// Example: a card linked only to group 2 is listed, while a card linked to groups 2 and 10
		// is not. A card with links that are all invalid counts as ungrouped.
		String sql = "SELECT " +
				"* FROM t_bizcard " +
				"WHERE " +
				"IS_VALID = 1 " +
				"AND TYPE = 0 " +
				"AND _ID NOT IN " +
				"(SELECT DISTINCT BIZCARD_ID FROM t_biz_group WHERE IS_VALID = 1 AND GROUP_ID <> " + GROUP_ID_COMMONLY + ") order by " + getBizcardOrderBy(orderKey);
		rdb = getReadableDatabase();
		Cursor rets = rdb.rawQuery(sql, null);
		BizcardList bizcards = parseBizcards(rets, rdb);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return bizcards;
	}

	/**
	 * 根据Id获取名片及其字段，数据库状态异常时重试
	 * 
	 * @param id
	 */
	public Bizcard getSimpleBizcardById(String id) {
		// If IllegalStateException is thrown while reading, both cursors are closed and the whole
		// read is repeated by recursion. The method returns only once a pass completes without
		// that exception.
		Bizcard bizcard = null;
		Cursor rets = null;
		Cursor rets2 = null;
		try {
			rdb = getReadableDatabase();
			String where = "_ID = " + id;
			rets = rdb.query(TB_BIZCARD, null, where, null, null, null, null);
			where = "IS_VALID = 1 AND BIZ_ID = " + id;
			rets2 = rdb.query(TB_FIELD, null, where, null, null, null, "SORT_KEY ASC, TYPE ASC");
			bizcard = parseBizcard(rets);
			parseFields(bizcard, rets2);
			if(rets != null) {
				if(! rets.isClosed()) {
					rets.close();
				}
			}
			if(rets2 != null) {
				if(! rets2.isClosed()) {
					rets2.close();
				}
			}
			close();
		} catch (IllegalStateException e) {
			if(rets != null && ! rets.isClosed()) {
				rets.close();
			}
			if(rets2 != null && ! rets2.isClosed()) {
				rets2.close();
			}
			return getSimpleBizcardById(id);
		}
		return bizcard;
	}

	public String getSmsToAccount(ArrayList<String> bizIds) {
		return "";
	}

	/** 判断同名分组是否存在
	 * 
	 * @param groupName
	 * @return
	 */
	public boolean groupExists(String groupName) {
		// The name is bound as an argument rather than pasted into the SQL, and String.valueOf
		// turns a null name into the text "null". Only valid groups count, so the name of a
		// deleted group can be used again.
		rdb = getReadableDatabase();
		String where = "IS_VALID = 1 AND NAME = ?";
		Cursor rets = rdb.query(TB_GROUP, new String[]{"_ID"}, where, new String[]{String.valueOf(groupName)}, null, null, null);
		boolean result = rets.getCount() > 0;
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return result;
	}

	/**
	 * 是否已收藏
	 * @param id
	 * @return
	 */
	public boolean isCommonly(long id) {
		// True when a valid link from the card to group 2 exists.
		rdb = getReadableDatabase();
		String where = "GROUP_ID = " + GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + id + " AND IS_VALID = 1";
		Cursor rets = rdb.query(TB_BIZ_GROUP, new String[] { "_ID" }, where, null, null, null, null);
		boolean result = rets.getCount() > 0;
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		close();
		return result;
	}

	/**
	 * The first Context passed is kept inside the single helper, and the ctx arguments of later
	 * calls are ignored.
	 */
	public static BizcardManager get(Context ctx) {

		if(BizcardManager.mDBHandler == null) {
			BizcardManager.mDBHandler = new BizcardManager(ctx);
		}
		return BizcardManager.mDBHandler;
	}

	public static BizGroupList getBizGroupList(SQLiteDatabase db) {

		// Does not close db; the caller owns it. Only valid links are read.
		String where = "IS_VALID = 1";
		Cursor rets = db.query(TB_BIZ_GROUP, null, where, null, null, null, null);
		BizGroupList list = parseBizGroups(rets);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		return list;
	}

	public static  BizcardList getBizcardList(SQLiteDatabase db) {

		// Unlike the other card queries, this reads every row, invalid and TYPE 1 cards included,
		// each with its valid fields.
		Cursor rets = db.query(TB_BIZCARD, null, null, null, null, null, null);
		BizcardList list = parseBizcards(rets, db);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		return list;
	}

	public static  GroupList getGroupList(SQLiteDatabase db) {

		String where = "IS_VALID = 1";
		// readGroupRets reads mContext for ids 0–3, so a BizcardManager must have been constructed
		// before this runs.
		Cursor rets = db.query(TB_GROUP, null, where, null, null, null, "SORT_KEY asc");
		GroupList list = parseGroups(rets);
		if(rets != null) {
			if(! rets.isClosed()) {
				rets.close();
			}
		}
		return list;
	}

	private GroupList cursor2Groups(Cursor rets) {

		// Closes the cursor it was given.
		GroupList groups = new GroupList();
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				groups.add(readGroupRets(rets));
				rets.moveToNext();
			}
		}
		rets.close();
		return groups;
	}

	/**
	 * 将此接触人所有值不为空的字段加入到数据库中
	 */
	private void addFields(SQLiteDatabase db, long bizcardId, Bizcard bizcard2) {
		// Only null values are skipped, so an empty string is stored, unlike in restoreFields. The
		// caller's Field objects are changed because bizId is set on each of them.
		for(Field field : bizcard2.fields) {
			if(field.value != null) {
				field.bizId = bizcardId;
				db.insert(TB_FIELD, null, field.getContentValues());
			}
		}
	}

	/**
	 * Example: 2 gives "SORT_KEY_NAME_PINYIN DESC", while 4 and any unknown value, such as 0, give
	 * "CREATE_DATE DESC". The company sorts use the SORT_KEY_COPY_PINYIN column.
	 */
	private String getBizcardOrderBy(int orderKey) {

		String order = null;
		switch (orderKey) {
		case SORT_TYPE_NAME_ASC:
			order = "SORT_KEY_NAME_PINYIN ASC";
			break;
		case SORT_TYPE_NAME_DESC:
			order = "SORT_KEY_NAME_PINYIN DESC";
			break;
		case SORT_TYPE_DATE_ASC:
			order = "CREATE_DATE ASC";
			break;
		case SORT_TYPE_CORP_ASC:
			order = "SORT_KEY_COPY_PINYIN ASC";
			break;
		case SORT_TYPE_CORP_DESC:
			order = "SORT_KEY_COPY_PINYIN DESC";
			break;
		case SORT_TYPE_DATE_DESC:
		default:
			order = "CREATE_DATE DESC";
			break;
		}
		return order;

	}

	/** 查询指定名片中某类型字段的值，以逗号分隔返回
	 * @param bizIds
	 * @return
	 */
	private String getXxxToAccount(ArrayList<String> bizIds, int type) {

		String rs = "";
		ArrayList<String> xxxs = null;
		if(bizIds != null && bizIds.size() != 0) {
			// toString() of ["3", "7"] is "[3, 7]", and cutting the brackets leaves "3, 7" for the
			// IN list.
			String ids = bizIds.toString();
			ids = ids.substring(1, ids.length() - 1);
			rdb = getReadableDatabase();
			String where = "IS_VALID = 1 AND TYPE = " + type + " AND BIZ_ID IN (" + ids + ")";
			Cursor rets = rdb.query(TB_FIELD, new String[]{"VALUE"}, where, null, null, null, null);
			if(rets.getCount() > 0) {
				xxxs = new ArrayList<String>();
				rets.moveToFirst();
				while(! rets.isAfterLast()) {
					xxxs.add(rets.getString(0));
					rets.moveToNext();
				}
			}
			if(rets != null) {
				if(! rets.isClosed()) {
					rets.close();
				}
			}
			close();
			// Found values are joined the same way, so ["a", "b"] gives "a, b". No matching rows,
			// like a null or empty id list, gives "".
			rs = xxxs != null ? xxxs.size() > 0 ? xxxs.toString().substring(1, xxxs.toString().length() - 1) : "" : "";
		}
		return rs;
	}

	private void initData(SQLiteDatabase db) {
		
		// The row values are _ID, NAME, SORT_KEY and IS_VALID. The explicit _IDs fix the ids that
		// the GROUP_ID constants refer to, and group 0 gets SORT_KEY 0, so it sorts ahead of the
		// rest.
		db.beginTransaction();
		db.execSQL("INSERT INTO 't_group' VALUES(0,'所有', 0, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(5, '身份证', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(6, '驾照', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(7, '行驶证', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(8, '护照', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(9, '港澳通行证/台胞证', 1, 1);");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void insertOrUpdateFields(SQLiteDatabase db, FieldList fieldList) {
		String where;
		// A field with a positive id is updated in place whatever its IS_VALID, which is how an
		// invalidated field reaches the table. A new field (id 0 or less) is inserted only when
		// IS_VALID is 1, and its new rowid is written back. A field that was added and then
		// removed before saving is therefore never stored.
		for(Field field : fieldList) {
			if(field.id > 0) {
				where = "_ID = " + field.id;
				db.update(TB_FIELD, field.getContentValues(), where, null);
			} else {
				if(field.isValid == 1) {
					field.id = db.insert(TB_FIELD, null, field.getContentValues());
				}
			}
		}
	}

	private static BizGroupList parseBizGroups(Cursor rets) {

		// Columns are read by position: _ID, BIZCARD_ID, GROUP_ID, IS_VALID.
		BizGroupList list = new BizGroupList();
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				BizGroup bizGroup = readBizGroupRets(rets);
				list.add(bizGroup);
				rets.moveToNext();
			}
		}
		rets.close();
		return list;
	}

	private Bizcard parseBizcard(Cursor rets) {

		// Uses only the first row and returns null for an empty cursor. The cursor is left open
		// for the caller.
		Bizcard bizcard = null;
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			bizcard = getBizcard(rets);
		}
		return bizcard;
	}

	private Bizcard parseBizcard(Cursor rets, SQLiteDatabase db) {

		// Like the one-argument version, but it also loads the card's valid fields unless db is
		// null.
		Cursor rets2 = null;
		Bizcard bizcard = null;
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			bizcard = getBizcard(rets);
			if(db != null) {
				rets2 = db.query(TB_FIELD, null, "IS_VALID = 1 AND BIZ_ID = " + bizcard.id, null, null, null, "SORT_KEY ASC, TYPE ASC");
				parseFields(bizcard, rets2);
			}
		}
		return bizcard;
	}

	private static BizcardList parseBizcards(Cursor rets, SQLiteDatabase db) {

		BizcardList bizcards = new BizcardList();
		Cursor rets2 = null;
		Bizcard bizcard = null;
		// Fields are fetched with a separate query for each card row while rets is still open;
		// parseFields closes each field cursor.
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				bizcard = getBizcard(rets);
				if(db != null) {
					rets2 = db.query(TB_FIELD, null, "IS_VALID = 1 AND BIZ_ID = " + bizcard.id, null, null, null, "SORT_KEY ASC, TYPE ASC");
					parseFields(bizcard, rets2);
				}
				bizcards.add(bizcard);
				rets.moveToNext();
			}
		}
		rets.close();
		return bizcards;
	}

	private static Bizcard getBizcard(Cursor rets) {

		// Columns are read by position, so these indexes must follow the column order of the
		// CREATE TABLE in onCreate; onUpgrade adds the last four columns, 26–29, in the same
		// order. Column 7 (EXPORTED) goes into contactId, and columns 22–24 (DISPLAY_INFO_1 to 3)
		// go into displayMobile, displayCompany and displayDepartment. Each flag is true only for
		// the stored value 1.
		Bizcard bizcard = new Bizcard();
		bizcard.id 					= rets.getInt(0);
		bizcard.type 				= rets.getInt(1);
		bizcard.display 				= rets.getInt(2);
		bizcard.createDate 			= rets.getString(3);
		bizcard.updateDate 			= rets.getString(4);
		bizcard.imagePath 			= rets.getString(5);
		bizcard.icon 				= rets.getBlob(6);
		bizcard.contactId 			= rets.getInt(7);
		bizcard.syncVCardStatus 		= rets.getInt(8) == 1;
		bizcard.syncThumbStatus 		= rets.getInt(9) == 1;
		bizcard.syncVersion 			= rets.getInt(10);
		bizcard.visibleLevel 		= rets.getInt(11);
		bizcard.isValid 				= rets.getInt(12);
		bizcard.pimUser 				= rets.getString(13);
		bizcard.note 				= rets.getString(14);
		bizcard.pinYin 				= rets.getString(15);
		bizcard.sortKeyDate 			= rets.getString(16);
		bizcard.sortKeyName 			= rets.getString(17);
		bizcard.sortKeyNamePinYin 	= rets.getString(18);
		bizcard.sortKeyCorp 			= rets.getString(19);
		bizcard.sortKeyCorpPinYin 	= rets.getString(20);
		bizcard.displayName 			= rets.getString(21);
		bizcard.displayMobile 		= rets.getString(22);
		bizcard.displayCompany 		= rets.getString(23);
		bizcard.displayDepartment 	= rets.getString(24);
		bizcard.filterString 		= rets.getString(25);
		bizcard.imageDegrees 		= rets.getInt(26);
		bizcard.contactsAccountName 	= rets.getString(27);
		bizcard.cardType				= rets.getInt(28);
		bizcard.isUpload				= (rets.getInt(29) == 1);
		return bizcard;
	}

	private FieldList parseFields(Cursor rets) {

		FieldList fields = new FieldList();
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				fields.add(getField(rets));
				rets.moveToNext();
			}
		}
		rets.close();
		return fields;
	}

	private static void parseFields(Bizcard bizcard, Cursor rets) {
		// Appends to the card's existing lists rather than replacing them, and closes rets when
		// done.
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				Field field = getField(rets);
				bizcard.fields.add(field);
				// 地址 is the only field type of these cards a toolbar action (map) can use.
				if (field.type == 6) {
					bizcard.toolBarAddress.add(field);
				}
				rets.moveToNext();
			}
		}
		rets.close();
	}

	private static Field getField(Cursor rets) {

		// Columns follow the t_field order: _ID, BIZ_ID, TYPE, VALUE, PINYIN, SORT_KEY, IS_VALID,
		// IMAGE_PATH.
		Field field = new Field();
		field.id 		= rets.getLong(0);
		field.bizId 		= rets.getLong(1);
		field.type 		= rets.getInt(2);
		field.value 		= rets.getString(3);
		field.pinYin 	= rets.getString(4);
		field.sortKey 	= rets.getInt(5);
		field.isValid 	= rets.getInt(6);
		field.imagePath 	= rets.getString(7);
		return field;
	}

	private static GroupList parseGroups(Cursor rets) {

		GroupList groups = new GroupList();
		if(rets.getCount() > 0) {
			rets.moveToFirst();
			while(! rets.isAfterLast()) {
				Group group = readGroupRets(rets);
				groups.add(group);
				rets.moveToNext();
			}
		}
		rets.close();
		return groups;
	}

	private static BizGroup readBizGroupRets(Cursor rets) {

		BizGroup bizGroup = new BizGroup();
		bizGroup.id 		= rets.getInt(0);
		bizGroup.bizId 		= rets.getInt(1);
		bizGroup.groupId 	= rets.getInt(2);
		bizGroup.isValid 	= rets.getInt(3);
		return bizGroup;
	}

	private static Group readGroupRets(Cursor rets) {

		// For ids 0–3 the stored NAME is replaced by a resource string, so editing those names in
		// the table has no visible effect. Only group 0 is marked focused.
		Group group = new Group();
		group.id 		= rets.getInt(0);
		group.name 	= rets.getString(1);
		group.sortKey = rets.getInt(2);
		group.isValid = rets.getInt(3);
		if(group.id == GROUP_ID_ALL) {
			group.isFocused = true;
		}
		switch ((int)group.id) {
		case GROUP_ID_ALL:
			group.name = mContext.getString(R.string.bcr_group_all); 
			break;
		case GROUP_ID_NONE:
			group.name = mContext.getString(R.string.bcr_group_none); 
			break;
		case GROUP_ID_COMMONLY:
			group.name = mContext.getString(R.string.bcr_group_commonly); 
			break;
		case GROUP_ID_LATELY:
			group.name = mContext.getString(R.string.bcr_group_lately); 
			break;
		}
		return group;
	}

	private void restoreFields(SQLiteDatabase db, long bizcardId, Bizcard bizcard2) {
		// Unlike addFields, this skips empty values as well as null ones and writes through
		// getContentValues2.
		for(Field field2 : bizcard2.fields) {
			if(field2.value != null && ! "".equals(field2.value)) {
				field2.bizId = bizcardId;
				db.insert(TB_FIELD, null, field2.getContentValues2());
			}
		}
	}

	public BizcardManager(Context context) {

		// Every construction overwrites the static mContext, including constructions made outside
		// get().
		super(context, DB_FILENAME, null, DB_VERSION);
		BizcardManager.mContext = context;
	}

	/**
	 * 设置名片所属分组
	 * @param bizGroups
	 * @param bizId
	 * @return
	 */
	public boolean addBizGroup(ArrayList<BizGroup> bizGroups, long bizId) {
		// Replaces a card's memberships. First every link of the card is set invalid; then each
		// entry is updated in place by (bizId, groupId), or inserted when that update touches no
		// row, so re-adding a group reuses its old row. The match uses each entry's own bizId, not
		// the bizId parameter. The transaction is committed, but close() is not called.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 0);
		String where = "BIZCARD_ID = " + bizId;
		wdb.update(TB_BIZ_GROUP, values, where, null);
		String where2;
		for(BizGroup bizGroup : bizGroups) {
			where2 = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = " + bizGroup.groupId;
			if(wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), where2, null) < 1) {
				wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
			}
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		return true;
	}

	/** 添加加入收藏关系（联系人）
	 * 
	 * @param bizId
	 */
	public void addBizGroupCommonly(long bizId) {
		// Update first and insert only when no row changed, so repeated add and remove cycles
		// reuse one link row per card instead of adding a new one each time.
		BizGroup bg = new BizGroup();
		bg.groupId = GROUP_ID_COMMONLY;
		bg.bizId = bizId;
		String where = "GROUP_ID = " + GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + bizId;
		wdb = getWritableDatabase();
		if(wdb.update(TB_BIZ_GROUP, bg.getContentValues(), where, null) < 1)
			wdb.insert(TB_BIZ_GROUP, null, bg.getContentValues());
		close();
	}
	public boolean addBizGroups(ArrayList<BizGroup> bizGroups, ArrayList<String> bizIds) {
		
		// Links of every id in bizIds are invalidated before any entry is applied. An entry for a
		// card outside bizIds therefore only adds or revives that link and leaves its other links
		// as they were.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 0);
		String where;
		for(String id :bizIds) {
			where = "BIZCARD_ID = " + id;
			wdb.update(TB_BIZ_GROUP, values, where, null);
		}
		for(BizGroup bizGroup : bizGroups) {
			where = "BIZCARD_ID = " + bizGroup.bizId + " AND GROUP_ID = " + bizGroup.groupId;
			if(wdb.update(TB_BIZ_GROUP, bizGroup.getContentValues(), where, null) < 1) {
				wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
			}
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		return true;
	}

	/** 名片录入
	 * 
	 * @param bizcard
	 * @return
	 * 
	 * 1.向名片表插入名片
	 * 2.向字段表插入该名片的字段
	 * 3.返回rowId
	 */
	public long addBizcard(Bizcard bizcard) {
		// Returns the new card rowid, or -1 when the insert fails; the fields are inserted in the
		// same transaction.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		long bizId = wdb.insert(TB_BIZCARD, null, bizcard.getContentValues());
		addFields(wdb, bizId, bizcard);
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return bizId;
	}

	public long addGroup(Group group) {
		wdb = getWritableDatabase();
		// Returns the new rowid; given the seeded rows, AUTOINCREMENT makes it 10 or higher.
		long groupId = wdb.insert(TB_GROUP, null, group.getContentValues());
		close();
		return groupId;
	}

	public void deleteBizGroupCommonly(long bizId) {
		// A soft removal that keeps the row for addBizGroupCommonly to revive.
		String where = "GROUP_ID = " + GROUP_ID_COMMONLY + " AND BIZCARD_ID = " + bizId;
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 0);
		wdb = getWritableDatabase();
		wdb.update(TB_BIZ_GROUP, values, where, null);
		close();
	}

	@Override	public void onCreate(SQLiteDatabase db) {

		// The four tables are created in one transaction. initData then seeds t_group in its own
		// transaction once this one has committed.
		db.beginTransaction();
		db.execSQL(
				"CREATE  TABLE  IF NOT EXISTS t_bizcard ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, " +
						"'TYPE'					INTEGER DEFAULT 0, " +
						"'DISPLAY'				INTEGER DEFAULT 0, " +
						"'CREATE_DATE'			VARCHAR, " +
						"'UPDATE_DATE'			VARCHAR, " +
						"'IMAGE_PATH' 			VARCHAR, " +
						"'ICON' 				BLOB, " +
						"'EXPORTED' 			INTEGER DEFAULT 0, " +
						"'SYNC_VCARD_STATUS'	INTEGER DEFAULT 0, " +
						"'SYNC_THUMB_STATUS'	INTEGER DEFAULT 0, " +
						"'SYNC_VERSION' 		INTEGER DEFAULT 0, " +
						"'VISIBLE_LEVEL'		INTEGER DEFAULT 0, " +
						"'IS_VALID' 			INTEGER DEFAULT 1, " +
						"'PIM_USER' 			VARCHAR," +
						"'NOTE'					VARCHAR," +
						"'PINYIN' 				VARCHAR," +
						"'SORT_KEY_DATE' 		VARCHAR," +
						"'SORT_KEY_NAME' 		VARCHAR," +
						"'SORT_KEY_NAME_PINYIN' VARCHAR," +
						"'SORT_KEY_COPY' 		VARCHAR," +
						"'SORT_KEY_COPY_PINYIN' VARCHAR," +
						"'DISPLAY_NAME' 		VARCHAR," +
						"'DISPLAY_INFO_1' 		VARCHAR," +
						"'DISPLAY_INFO_2' 		VARCHAR," +
						"'DISPLAY_INFO_3' 		VARCHAR," +
						"'FILTER_STRING' 		VARCHAR," +
						"'IMAGE_DEGREES'		INTEGER DEFAULT 0," +
						"'CONTACTS_ACCOUNT_NAME'		VARCHAR," +
						"'CARD_TYPE'				INTEGER DEFAULT 1," +
						"'IS_UPLOAD'				INTEGER DEFAULT 0" +
						" )"
				);
		db.execSQL(
				"CREATE  TABLE  IF NOT EXISTS t_field ('_ID' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL UNIQUE  DEFAULT 1, " +
						"'BIZ_ID'				INTEGER, " +
						"'TYPE' 				INTEGER, " +
						"'VALUE'				VARCHAR, " +
						"'PINYIN'				VARCHAR, " +
						"'SORT_KEY'				INTEGER DEFAULT 0, " +
						"'IS_VALID' 			INTEGER DEFAULT 1, " +
						"'IMAGE_PATH'			VARCHAR" +
						" )"
				);
		db.execSQL("CREATE TABLE IF NOT EXISTS t_group" +
				" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1" +
				", NAME 			VARCHAR" +
				", SORT_KEY 		INTEGER DEFAULT 1" +
				", IS_VALID 		INTEGER DEFAULT 1" +
				" )");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_biz_group" +
				" (_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  DEFAULT 1" +
				", BIZCARD_ID 	INTEGER NOT NULL  DEFAULT 1" +
				", GROUP_ID 		INTEGER NOT NULL  DEFAULT 1" +
				", IS_VALID 		INTEGER DEFAULT 1" +
				" )");
		db.setTransactionSuccessful();
		db.endTransaction();
		initData(db);
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each ALTER is wrapped on its own, so a column that already exists only fails its own
		// statement and the remaining columns are still added.
		try {
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'IMAGE_DEGREES' INTEGER DEFAULT 0");
		} catch (SQLiteException e) {}
		try {
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'CONTACTS_ACCOUNT_NAME' VARCHAR");
		} catch (SQLiteException e) {}
		try {
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'CARD_TYPE' INTEGER DEFAULT 1");
		} catch (SQLiteException e) {}
		try {
			db.execSQL("ALTER TABLE 't_bizcard' ADD COLUMN 'IS_UPLOAD' INTEGER DEFAULT 0");
		} catch (SQLiteException e) {}
		// Once the columns are in place, t_group is emptied and reseeded with ids 0 and 5–9.
		// Groups the user created are removed on every upgrade, while their t_biz_group links
		// stay.
		db.beginTransaction();
		db.delete(TB_GROUP, null, null);
		db.execSQL("INSERT INTO 't_group' VALUES(0,'所有', 0, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(5, '身份证', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(6, '驾照', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(7, '行驶证', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(8, '护照', 1, 1);");
		db.execSQL("INSERT INTO 't_group' VALUES(9, '港澳通行证/台胞证', 1, 1);");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/** 重置已导入的联系人id
	 * 
	 * @param bizIds
	 */
	public void resetBizContactId(ArrayList<Long> bizIds) {
		// The list holds contact ids, matched against EXPORTED rather than _ID. Every card that
		// points at one of them is marked not exported.
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("EXPORTED", 0);
		for(long id : bizIds) {
			wdb.update(TB_BIZCARD, values, "EXPORTED = " + id, null);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	/** 恢复名片分组关系
	 * 
	 * @param bizGroups
	 */
	public void restoreBizGroup(BizGroupList bizGroups) {
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		// Each entry is inserted as a new row, without checking for an existing link.
		for(BizGroup bizGroup : bizGroups) {
			wdb.insert(TB_BIZ_GROUP, null, bizGroup.getContentValues());
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	public boolean restoreBizcard(BizcardList bizcards) {
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		for(Bizcard bizcard : bizcards) {
			// Fields are tied to the rowid returned by this insert, not to any id the card carried
			// before.
			long bizId = wdb.insert(TB_BIZCARD, null, bizcard.getContentValues2());
			restoreFields(wdb, bizId, bizcard);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
		return true;
	}

	public void restoreGroup(GroupList groups) {
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		for(Group group : groups) {
			// Each group is inserted through getContentValues2, without checking for an existing
			// row.
			wdb.insert(TB_GROUP, null, group.getContentValues2());
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	public void saveBizcardById(MultiBizInfo info) {
		wdb = getWritableDatabase();
		wdb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("IS_VALID", 1);
		String where = "IS_VALID = 0 AND _ID = ";
		// Only cards among these ids that are currently IS_VALID = 0 are set to 1; cards that are
		// already valid are not written.
		for(String id : info.getBizIdList()) {
			where = "IS_VALID = 0 AND _ID = " + id;
			wdb.update(TB_BIZCARD, values, where, null);
		}
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	/**
	 * 设置名片图片方向
	 * @param bizId
	 * @return
	 */
	public boolean setImageDegress(long bizId, int degrees) {
		boolean result = false;
		wdb = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("IMAGE_DEGREES", degrees);
		result = wdb.update(TB_BIZCARD, values, "_ID = " + bizId, null) > 0;
		close();
		return result;
	}

	/**
	 * 设置名片夹首选名片
	 * @param bizId
	 */
	public void setMyCardMainDisplay(long bizId) {
		// The flag is cleared on every valid TYPE 1 card before being set, which leaves a single
		// displayed card; in the reverse order the first update would clear the card just set. The
		// second WHERE does not check TYPE. The same ContentValues is reused, and its second put
		// replaces the 0 with 1.
		wdb = getWritableDatabase();
		//1.
		wdb.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("DISPLAY", 0);
		wdb.update(TB_BIZCARD, values, "IS_VALID = 1 AND TYPE = 1 AND DISPLAY = 1", null);
		//2.
		String where = "IS_VALID = 1 AND _ID = " + bizId;
		values.put("DISPLAY", 1);
		wdb.update(TB_BIZCARD, values, where, null);
		//3.
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	public void updateBizcard(Bizcard bizcard) {
		wdb = getWritableDatabase();
		// The card row, then its current fields, then delFields all go through
		// insertOrUpdateFields inside one transaction, so a failure partway leaves none of them
		// committed.
		wdb.beginTransaction();
		String where = "_ID = " + bizcard.id;
		wdb.update(TB_BIZCARD, bizcard.getContentValues(), where, null);
		insertOrUpdateFields(wdb, bizcard.fields);
		insertOrUpdateFields(wdb, bizcard.delFields);
		wdb.setTransactionSuccessful();
		wdb.endTransaction();
		close();
	}

	public void updateBizcardContactId(long bizId, long contactId) {
		wdb = getWritableDatabase();
		String where = "_ID = " + bizId;
		ContentValues values = new ContentValues();
		values.put("EXPORTED", contactId);
		wdb.update(TB_BIZCARD, values, where, null);
		close();
	}
	
	public void updateBizcardNote(long bizId, String note) {
		wdb = getWritableDatabase();
		String where = "_ID = " + bizId;
		ContentValues values = new ContentValues();
		values.put("NOTE", note);
		wdb.update(TB_BIZCARD, values, where, null);
		close();
	}

	public void updateBizcardUpdateDate(long bizId) {
		wdb = getWritableDatabase();
		String where = "_ID = " + bizId;
		// This format keeps text order equal to time order, which the UPDATE_DATE sorts and the
		// 50-card cut in getLatelyBizcards rely on. The time comes from the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("UPDATE_DATE", sdf.format(new Date()));
		wdb.update(TB_BIZCARD, values, where, null);
		close();
	}

	public void updateField(Field field) {
		wdb = getWritableDatabase();
		String where = "_ID = " + field.id;
		// Rewrites every column that getContentValues supplies for this field id.
		wdb.update(TB_FIELD, field.getContentValues(), where, null);
		close();
	}

	public void updateGroup(Group group) {
		wdb = getWritableDatabase();
		String where = "_id = " + group.id;
		// Rewrites every column that getContentValues supplies for this group id.
		wdb.update(TB_GROUP, group.getContentValues(), where, null);
		close();
	}

}
