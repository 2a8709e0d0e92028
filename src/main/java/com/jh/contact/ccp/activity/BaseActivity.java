package com.jh.contact.ccp.activity;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jh.contact.ccp.util.ThemeUtils;

/**
 * Base of the contact screens: applies the saved theme and keeps the action bar and the context
 * ready for the subclass's onCreate.
 */
public class BaseActivity extends SherlockFragmentActivity {

	protected ActionBar mActionBar;
	protected Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 主题必须在super.onCreate之前设置
		ThemeUtils.getTheme(this);
		super.onCreate(savedInstanceState);
		mContext = this;
		mActionBar = getSupportActionBar();
		// The Up arrow is handled in onOptionsItemSelected, which finishes the screen.
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	// Robolectric's showDialog calls only onCreateDialog(int): hand it to the (int, Bundle) form the
	// screens override; the flag stops Activity's own (int, Bundle) form from calling back here.
	private boolean creatingDialog;

	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		if (creatingDialog) {
			return null;
		}
		creatingDialog = true;
		try {
			// No Bundle is available on this path, so null is passed on.
			return onCreateDialog(id, null);
		} finally {
			creatingDialog = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes this screen instead of starting a parent activity.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
