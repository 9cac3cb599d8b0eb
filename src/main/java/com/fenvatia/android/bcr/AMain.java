package com.fenvatia.android.bcr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.telvanex.webview.R;

import java.util.ArrayList;

/**
 * Main screen: the saved cards, newest first (or those of the group chosen in AGroup), and the way
 * to the screens only it opens.
 */
public class AMain extends BaseActivity {

	private ListView mList;
	private BizcardList mCards = new BizcardList();
	/** Group whose cards are listed; -1 lists all cards. */
	private long mGroupId = -1;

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
		for (int id : new int[] { R.id.main_camera, R.id.main_gallery, R.id.main_group, R.id.main_mycard,
				R.id.main_setting, R.id.main_about }) {
			findViewById(id).setOnClickListener(mLsnOnClick);
		}
		loadCards();
	}

	private void loadCards() {
		BizcardManager mgr = BizcardManager.get(this);
		mCards = mGroupId < 0 ? mgr.getAllBizcards(BizcardManager.SORT_TYPE_DATE_DESC)
				: mgr.getBizcardsByGroup(mGroupId, BizcardManager.SORT_TYPE_DATE_DESC);
		ArrayList<String> names = new ArrayList<String>();
		for (Bizcard card : mCards) {
			names.add(card.displayName);
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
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
		loadCards();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
