/*
 * Reads the "appType" config value through ShareAppIdController, using AppSystem's context, and
 * returns it as an int.
 */
package com.jh.publicshareinterface.model;

import com.jh.common.app.application.AppSystem;
import com.jh.common.share.Control.ShareAppIdController;

/**
 * 应用类型，取自应用配置 appType，未配置时为 0
 */
public class Apptype {

	public static int getApptype() {
		String type = ShareAppIdController.getShareAppId(AppSystem.getInstance().getContext(), "appType");
		// An empty string gives 0; any other non-numeric text makes parseInt throw
		// NumberFormatException.
		return type.length() == 0 ? 0 : Integer.parseInt(type);
	}
}
