package com.jh.news.org;

/**
 * GetAppOwnerType 的应答：OwnerType 0 为个人发布者，其他为企业（OwnerId 为企业 id）。
 */
public class AppIdOwnerIdTypeDTO {

	private int OwnerType;
	private String OwnerId;

	public int getOwnerType() {
		return OwnerType;
	}

	public String getOwnerId() {
		return OwnerId;
	}
}
