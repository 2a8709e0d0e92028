// Stand-in for the sign-in service's login / account screen (outside part): no real authentication.
package com.jh.common.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginActivity extends Activity {
	/** true 时为账号管理：显示当前用户和注销按钮 */
	public static final String EXTRA_ACCOUNT = "account";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ILoginService service = ILoginService.getIntance();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button button = new Button(this);
		if (getIntent().getBooleanExtra(EXTRA_ACCOUNT, false)) {
			TextView user = new TextView(this);
			user.setText("当前用户：" + service.getLoginUserId());
			layout.addView(user);
			button.setText("注销");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					service.logout(LoginActivity.this);
					finish();
				}
			});
		} else {
			final EditText idField = new EditText(this);
			idField.setHint("用户ID");
			layout.addView(idField);
			button.setText("登录");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = idField.getText().toString().trim();
					if (!TextUtils.isEmpty(id)) {
						service.login(LoginActivity.this, id, id);
						finish();
					}
				}
			});
		}
		layout.addView(button);
		setContentView(layout);
	}
}
