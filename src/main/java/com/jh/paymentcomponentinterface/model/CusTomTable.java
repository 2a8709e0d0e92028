/*
 * Serializable bean for a custom column: a name, a link url and a related id, with plain getters
 * and setters.
 */
package com.jh.paymentcomponentinterface.model;

import java.io.Serializable;

/**
 * 自定义栏目：名称、链接和关联的应用
 */
public class CusTomTable implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String hrefUrl;
	private String relationId;
	private String name;

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
