/*
 * Settings screen that shows the combined image cache size, clears it after a confirmation dialog,
 * and opens photo-load, notification and account or login screens. onCreate looks up the views
 * before wiring clicks and filling data, since both later steps use the fields set by
 * buildComponents. The account row stays visible unless the account-manager check reports failure,
 * in which case it is hidden and the photo row's background is changed.
 */
package com.jh.news.more.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.DependencyManage.ElementJudgeUtil;
import com.DependencyManage.ElementJudgeUtil.IElementJudgeBack;
import com.jh.common.cache.FileCache;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.MemoryCache;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.news.usercenter.model.User;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class AppSettingActivity extends NewsBaseActivity implements OnClickListener {
    /**
     * Holds the cache size text; its value doubles as the flag for whether there is anything to
     * clear.
     */
    private TextView cacheSize_tv;
    /**
     * Text shown when the cache counts as empty; onClick compares against it to skip the clear
     * dialog.
     */
    private final String CLEARAFTER = "0M";
	private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);
        buildComponents();
        bindListeners();
        initDatas();
        initAccountManagerComponent();
    }

    private void buildComponents() {
        cacheSize_tv = (TextView) findViewById(R.id.setting_cache_size);
        titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
    }

    private void bindListeners() {
        findViewById(R.id.setting_account_manage).setOnClickListener(this);
        findViewById(R.id.setting_photo_load_manage).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_notification).setOnClickListener(this);
        findViewById(R.id.include_nav_button_return).setOnClickListener(this);
    }
    
    /**
     * Asks ElementJudgeUtil whether account management is available; success leaves the layout as
     * is, while failure hides the account row and gives the photo row the setting_frame_up
     * background.
     */
    private void initAccountManagerComponent(){
		ElementJudgeUtil.accountManagerElement(new IElementJudgeBack() {
			
			@Override
			public void success() {
			}
			
			@Override
			public void faild(int elementType, String msg) {
				findViewById(R.id.setting_photo_load_manage).setBackgroundResource(R.drawable.setting_frame_up);
				findViewById(R.id.setting_account_manage).setVisibility(View.GONE);
			}
		});
    	
    }

    /**
     * Adds memory and file cache sizes, divides by 1024 twice and formats to at most two decimals,
     * e.g. 1572864 gives 1.5 and shows "1.5M".
     */
    private void initDatas() {
        MemoryCache memCache = MemoryCache.getInstance(this);
        double memSize = memCache.getMemoryCacheSize();
        FileCache fileCache = FileCache.getInstance(this);
        int fileSize = (int) fileCache.getFileCacheSize();
        double cacheSize = (memSize + fileSize) / 1024 / 1024;
        DecimalFormat df = new DecimalFormat("#.##");
        String sStr = df.format(cacheSize);
        // The formatted string is parsed back so rounding decides emptiness: a total of 0.05 stays
        // "0.05", is below 0.1, and shows "0M" instead.
        if (df.parse(sStr, new ParsePosition(0)).doubleValue() < 0.1) {
            cacheSize_tv.setText(CLEARAFTER);
        } else {
            cacheSize_tv.setText(sStr + "M");
        }

        titleTextView.setText(R.string.app_setting);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login state picks the action: a logged-in user goes to account management, anyone else
        // to the login flow.
        if (id == R.id.setting_account_manage) {
            NewsApplication.getInstance();
            NewsApplication.getUser_2();
            if (User.isLogined()) {
                User.accountManage(AppSettingActivity.this);
            } else {
                User.login(AppSettingActivity.this);
            }
        } else if (id == R.id.setting_photo_load_manage) {
            show(PhotoLoadManagerActivity.class);
        } else if (id == R.id.setting_clear_cache) {
            // When the label already reads "0M", only a toast is shown and no dialog opens.
            if (CLEARAFTER.equals(cacheSize_tv.getText())) {
                showToastShort(getString(R.string.no_cache));
            } else {
                final NewsDialog newsdialog = new NewsDialog(AppSettingActivity.this, getString(R.string.clear_cache), true);
                newsdialog.setLeftButtonOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The left button clears the cache through ImageLoader, resets the label
                        // to "0M" so a second tap finds nothing to clear, then closes the dialog.
                        ImageLoader imageLoader = new ImageLoader(AppSettingActivity.this);
                        imageLoader.clearCache();
                        cacheSize_tv.setText(CLEARAFTER);
                        showToastShort(getString(R.string.clear_cache_success));
                        newsdialog.dismiss();
                    }
                });
                newsdialog.setRightButtonOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        newsdialog.dismiss();
                    }
                });
                newsdialog.show();

            }
        } else if (id == R.id.include_nav_button_return) {
            finish();
        } else if (id == R.id.setting_notification) {
            show(SettingNotificationActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen here and the key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


}
