/*
 * Plain bean that pairs a scene type key with its display name; scene_table stores these two plus
 * a read flag.
 */
package com.jh.contact.domain;

/**
 * 客服场景（Gson bean，缓存于 scene_table）
 */
public class SceneDTO {
	private String sceneType;
	private String sceneName;

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
