package com.fenvatia.android.bcr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.deprecated.BizcardManagerOld;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.statistics.StatisticsManage;
import com.fenvatia.android.bcr.task.AutoRegPimTask;
import com.fenvatia.android.bcr.task.UpgradeDatabaseTask;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.telvanex.webview.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: the saved cards, newest first (or those of the group chosen in AGroup), and the way
 * to the screens only it opens. A long press checks or unchecks a card; the options menu works on
 * the checked cards (on all of them when none is checked) and imports a CSV file. On start it
 * uploads the usage statistics, makes the PIM account and migrates an old card store.
 */
public class AMain extends BaseActivity {

	private ListView mList;
	private BizcardList mCards = new BizcardList();
	/** Group whose cards are listed; -1 lists all cards. */
	private long mGroupId = -1;

	/** Each menu item's id is its title. */
	private static final int[] MENU_ITEMS = { R.string.bcr_main_into_groups, R.string.bcr_main_share_images,
			R.string.bcr_main_export_csv, R.string.bcr_main_export_vcard, R.string.g_exportContacts,
			R.string.bcr_delete, R.string.bcr_main_select_all, R.string.bcr_main_select_none,
			R.string.bcr_main_import_csv };

	/** Message 3 is UpgradeDatabaseTask's success: the migrated cards are listed. */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				loadCards();
			}
		}
	};

	private View.OnClickListener mLsnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_camera:
				startActivityForResult(new Intent(AMain.this, ACamera.class), REQUEST_CODE_CAMERA);
				break;
			case R.id.main_gallery:
				startActivityForResult(new Intent(AMain.this, AGallery.class), REQUEST_CODE_GALLERY);
				break;
			case R.id.main_group:
				startActivityForResult(new Intent(AMain.this, AGroup.class), REQUEST_CODE_GROUP);
				break;
			case R.id.main_mycard:
				startActivityForResult(new Intent(AMain.this, AMyCard.class), REQUEST_CODE_MYCARD);
				break;
			case R.id.main_setting:
				startActivityForResult(new Intent(AMain.this, ASetting.class), REQUEST_CODE_SETTING);
				break;
			case R.id.main_about:
				startActivity(new Intent(AMain.this, AAbout.class));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_main);
		mList = (ListView) findViewById(R.id.main_list);
		mList.setEmptyView(findViewById(R.id.main_empty));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AMain.this, ABizcardImage.class);
				intent.putExtra("bizId", mCards.get(position).id + "");
				intent.putExtra("isMain", true);
				startActivityForResult(intent, REQUEST_CODE_BIZ_IMAGE);
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mCards.setChecked(position, !mCards.isChecked(position));
				mList.invalidateViews();
				return true;
			}
		});
		for (int id : new int[] { R.id.main_camera, R.id.main_gallery, R.id.main_group, R.id.main_mycard,
				R.id.main_setting, R.id.main_about }) {
			findViewById(id).setOnClickListener(mLsnOnClick);
		}
		loadCards();

		StatisticsManage.uploadActions(this);
		new AutoRegPimTask(this).execute();
		if (new File(App.getOldDatabasePath()).exists() || getDatabasePath(BizcardManagerOld.DB_NAME).exists()) {
			new UpgradeDatabaseTask(this, mHandler).execute();
		}
	}

	private void loadCards() {
		BizcardManager mgr = BizcardManager.get(this);
		mCards = mGroupId < 0 ? mgr.getAllBizcards(BizcardManager.SORT_TYPE_DATE_DESC)
				: mgr.getBizcardsByGroup(mGroupId, BizcardManager.SORT_TYPE_DATE_DESC);
		showCards();
	}

	private void showCards() {
		ArrayList<String> names = new ArrayList<String>();
		for (Bizcard card : mCards) {
			names.add(card.displayName);
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names) {
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				row.setChecked(mCards.isChecked(position));
				return row;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int title : MENU_ITEMS) {
			menu.add(Menu.NONE, title, Menu.NONE, title);
		}
		return true;
	}

	/** The exports take the checked cards (isAll 2), or all cards (isAll 1) when none is checked. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int isAll = mCards.checkedNum > 0 ? 2 : 1;
		switch (item.getItemId()) {
		case R.string.bcr_main_into_groups:
			startActivityForResult(new Intent(this, AGroup.class).putStringArrayListExtra("bizIds",
					mCards.getCheckedBizIds()), REQUEST_CODE_GROUP);
			break;
		case R.string.bcr_main_share_images:
			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mCards.getCheckedImgUri());
			share.setType("image/jpeg");
			startActivity(share);
			break;
		case R.string.bcr_main_export_csv:
			toastExported(mCards.exportCSV(this, isAll));
			break;
		case R.string.bcr_main_export_vcard:
			toastExported(mCards.exportVCard(this, isAll));
			break;
		case R.string.g_exportContacts:
			mCards.insertContacts(this, isAll);
			Toast.makeText(this, R.string.bcr_added_to_contacts, Toast.LENGTH_SHORT).show();
			break;
		case R.string.bcr_delete:
			for (Bizcard card : mCards) {
				if (card.isChecked) {
					BizcardManager.get(this).deleteBizcardById(card.id);
				}
			}
			mCards.removeChecked();
			showCards();
			break;
		case R.string.bcr_main_select_all:
			mCards.selectAll();
			mList.invalidateViews();
			break;
		case R.string.bcr_main_select_none:
			mCards.unSelectAll();
			mList.invalidateViews();
			break;
		case R.string.bcr_main_import_csv:
			Intent browse = new Intent(this, AFileBrowser.class);
			browse.putExtra("suffix", new String[] { "csv", "CSV" });
			startActivityForResult(browse, REQUEST_CODE_FILEBROWSER_CSV);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * The imported cards are saved cards, so they count against the save limit as a batch save
	 * does.
	 */
	private void importCSV(String path) {
		BizcardList cards = Bizcard.importCSV(path);
		if (cards == null) {
			return;
		}
		if (!LimitCfg.haveSave(this, cards.size())) {
			Toast.makeText(this, R.string.bcr_save_limit, Toast.LENGTH_LONG).show();
			return;
		}
		for (Bizcard card : cards) {
			card.isValid = 1;
		}
		BizcardManager.get(this).batchAddBizcard(cards);
		LimitCfg.addSaveCount(this, cards.size());
	}

	/**
	 * AGroup answers with the chosen group ids: the list then shows the first one's cards (none
	 * chosen: all cards). Every other screen may have added, changed or deleted cards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_GROUP && resultCode == RESULT_OK && data != null) {
			ArrayList<String> groupIds = data.getStringArrayListExtra("groupIds");
			mGroupId = groupIds == null || groupIds.isEmpty() ? -1 : Long.parseLong(groupIds.get(0));
		}
		if (requestCode == REQUEST_CODE_FILEBROWSER_CSV && resultCode == RESULT_OK) {
			importCSV(data.getStringExtra("file_path"));
		}
		loadCards();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
