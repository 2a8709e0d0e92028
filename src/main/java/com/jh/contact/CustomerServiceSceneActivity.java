/*
 * Shows the stored customer-service scenes by name and opens CustomerServiceListActivity for the
 * tapped one.
 */
package com.jh.contact;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.ContactActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服场景列表，点击进入该场景的客服列表
 */
public class CustomerServiceSceneActivity extends ListActivity {

	private List<SceneDTO> scenes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		setContentView(R.layout.cc_activity_list);
		setTitle("客服");
		scenes = SceneDBHelper.getInstance().getAllScenes();
		// A null result becomes an empty list, so the loop and the click handler need no null
		// checks.
		if (scenes == null) {
			scenes = new ArrayList<SceneDTO>();
		}
		// names is built in the same order as scenes, so a list position indexes both.
		List<String> names = new ArrayList<String>();
		for (SceneDTO scene : scenes) {
			names.add(scene.getSceneName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SceneDTO scene = scenes.get(position);
		Intent intent = new Intent(this, CustomerServiceListActivity.class);
		// The list screen filters by scene_type and uses scene_name as its title, falling back to
		// a fixed title when it is empty.
		intent.putExtra("scene_type", scene.getSceneType());
		intent.putExtra("scene_name", scene.getSceneName());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		ContactActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
