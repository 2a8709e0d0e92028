/*
 * Plain bean for one square (group service account) as kept for a user: owner user id, square id
 * and app id, name, avatar url, welcome text and description. Its seven fields line up with the
 * seven square_table columns, user_id through square_des in the same order. Every field is a
 * nullable String with a plain getter and setter, and the class has no logic of its own.
 */
package com.jh.contact.domain;

/**
 * 服务号（群）信息（Gson bean，存于 square_table）
 */
public class SquareDTO {
	/**
	 * The user this square entry is kept for, matching user_id in square_table.
	 */
	private String userId;
	/**
	 * Square id that chat and session rows carry in their square_id column, where "" marks a row
	 * that is not in a square.
	 */
	private String squareId;
	private String squareAppId;
	private String squareName;
	private String headUrl;
	private String welcome;
	private String description;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSquareId() {
		return squareId;
	}

	public void setSquareId(String squareId) {
		this.squareId = squareId;
	}

	public String getSquareAppId() {
		return squareAppId;
	}

	public void setSquareAppId(String squareAppId) {
		this.squareAppId = squareAppId;
	}

	public String getSquareName() {
		return squareName;
	}

	public void setSquareName(String squareName) {
		this.squareName = squareName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getWelcome() {
		return welcome;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
