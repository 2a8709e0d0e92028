package com.jh.news.news.activity;

import android.app.Activity;

/**
 * 资讯详情页
 */
public class NewsContentActivity extends Activity {
	/** 1 表示刚从资讯详情发起登录 */
	public static int loginFromNewsContent = 0;
}
