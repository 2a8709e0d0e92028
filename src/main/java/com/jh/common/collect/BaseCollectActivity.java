package com.jh.common.collect;

import com.jh.app.util.BaseActivity;

/**
 * Base of the home page; runs tasks through {@link BaseActivity#excuteTask}.
 */
public class BaseCollectActivity extends BaseActivity {
}
