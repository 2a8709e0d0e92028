package com.jh.common.org;

/**
 * GetAppOwnerType 的应答：OwnerType 0 时 OwnerId 即应用主人；CreatorId 为应用创建者。
 */
public class AppIdOwnerIdTypeDTO {

	private int OwnerType;
	private String OwnerId;
	String CreatorId;

	public int getOwnerType() {
		return OwnerType;
	}

	public String getOwnerId() {
		return OwnerId;
	}
}
