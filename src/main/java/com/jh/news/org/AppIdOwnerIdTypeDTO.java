package com.jh.news.org;

/**
 * GetAppOwnerType 的应答：OwnerType 0 为个人发布者，其他为企业（OwnerId 为企业 id）。
 */
public class AppIdOwnerIdTypeDTO extends com.jh.common.org.AppIdOwnerIdTypeDTO {
}
