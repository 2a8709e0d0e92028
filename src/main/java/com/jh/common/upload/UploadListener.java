package com.jh.common.upload;

/**
 * Progress and result of one upload; localPath is the uploaded file's path.
 */
public interface UploadListener {

	/**
	 * Sizes are byte counts passed as float. setUpAllSize is called again on each retry.
	 */
	void setUpAllSize(float size);

	void setUploadedSize(float size);

	void success(String localPath, String netPath);

	void failed(String localPath, Exception e);
}
