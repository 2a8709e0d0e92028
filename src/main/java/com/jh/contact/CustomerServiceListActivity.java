/*
 * Lists customer-service contacts from the local database, filtered to one scene when a scene_type
 * extra is given, and opens ContactDetailActivity for the tapped contact.
 */
package com.jh.contact;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.ccp.adapter.CustomerNPCAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.util.ContactActivityManager;

/**
 * 客服列表：有scene_type时只列该场景的客服，否则列出全部客服，点击进入聊天
 */
public class CustomerServiceListActivity extends ListActivity {

	private CustomerNPCAdapter adapter;
	private String sceneType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		setContentView(R.layout.cc_activity_list);
		sceneType = getIntent().getStringExtra("scene_type");
		String sceneName = getIntent().getStringExtra("scene_name");
		setTitle(TextUtils.isEmpty(sceneName) ? "客服" : sceneName);
		String userId = ContextDTO.getCurrentUserId();
		// An empty or missing scene_type loads the full customer-service list for the user;
		// otherwise only that scene's entries are loaded.
		adapter = new CustomerNPCAdapter(this, TextUtils.isEmpty(sceneType)
				? ContactDBHelper.getInstance().getAllCSListInfo(userId)
				: ContactDBHelper.getInstance().getListInfo(userId, sceneType, 0, 1000));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ContactDTO contact = adapter.getItem(position);
		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("ContactDTO", contact);
		// The contact's own scene is preferred and the list's scene is the fallback;
		// ContactDetailActivity compares this value with each incoming message's scene, so it
		// decides which messages appear.
		intent.putExtra("scene_type", TextUtils.isEmpty(contact.getSceneType()) ? sceneType : contact.getSceneType());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		ContactActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
