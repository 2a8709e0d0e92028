package com.jh.common.app.application;

/**
 * Service addresses. A key found in the settings file gives its own address; any other key gives
 * the back-end address (the system property "backendAddress" when set, else the file's).
 */
public class AddressConfig {

	private static final AddressConfig instance = new AddressConfig();

	public static AddressConfig getInstance() {
		return instance;
	}

	public String getAddress(String key) {
		String value = AppSystem.getInstance().getSetting(key);
		if (value != null) {
			return value;
		}
		String backend = System.getProperty("backendAddress");
		return backend != null ? backend : AppSystem.getInstance().getSetting("backendAddress");
	}

	public String getAPPAddress() {
		return getAddress("APPAddress");
	}
}
