package com.jh.common.org;

/**
 * GetOrgAndCreator 的结果（在主线程回调）。
 */
public interface GetOrgAndCreatorCallBack {

	void success(AppIdOwnerIdTypeDTO commoduleDTO, String appMasterId, boolean fromLocal);

	void fail();
}
