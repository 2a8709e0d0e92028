package com.DependencyManage;

/**
 * 判断可选组件是否存在
 */
public class ElementJudgeUtil {
	public static final int ACCOUNT_MANAGER = 1;
	private static final String ACCOUNT_MANAGER_CLASS = "com.jh.common.login.LoginActivity";

	public interface IElementJudgeBack {
		void success();

		void faild(int elementType, String msg);
	}

	/**
	 * 账号管理组件存在时回调 success，否则 faild
	 */
	public static void accountManagerElement(IElementJudgeBack callback) {
		try {
			Class.forName(ACCOUNT_MANAGER_CLASS);
		} catch (ClassNotFoundException e) {
			callback.faild(ACCOUNT_MANAGER, "no account manager: " + ACCOUNT_MANAGER_CLASS);
			return;
		}
		callback.success();
	}
}
