/*
 * Lists the current user's groups from the local database and opens a group chat in
 * ContactDetailActivity for the tapped one.
 */
package com.jh.contact;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.util.ContactActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户的群组列表，点击进入群聊
 */
public class SquareListActivity extends ListActivity {

	private List<SquareDTO> squares;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactActivityManager.addActivity(this);
		setContentView(R.layout.cc_activity_list);
		setTitle("群组");
		squares = SquareDBHelper.getInstance().getAllSquare(ContextDTO.getCurrentUserId());
		// names parallels squares index by index; a group with an empty name is shown with the
		// same default label ContactDetailActivity uses for its title.
		List<String> names = new ArrayList<String>();
		for (SquareDTO square : squares) {
			names.add(TextUtils.isEmpty(square.getSquareName()) ? "群聊" : square.getSquareName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SquareDTO square = squares.get(position);
		// The last argument is true only when the group has a non-empty app id.
		ContactDetailActivity.startActivity(this, square.getSquareId(), square.getSquareName(),
				!TextUtils.isEmpty(square.getSquareAppId()));
	}

	@Override
	protected void onDestroy() {
		ContactActivityManager.removeActivity(this);
		super.onDestroy();
	}
}
