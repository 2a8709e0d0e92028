/*
 * Request body for the customer-service lookup; the one field dto holds the inner request.
 * ADServiceReqDto is a non-static inner class, so it is created through an outer instance, as
 * outer.new ADServiceReqDto().
 */
package com.jh.market.entity;

/**
 * 获取红包客服的请求，包装为 {"dto": {...}}
 */
public class ADServiceDto {
	private ADServiceReqDto dto;

	public void setDto(ADServiceReqDto dto) {
		this.dto = dto;
	}

	public class ADServiceReqDto {
		private String businessId;
		private String productType;
		private String productSecondType;
		private String customerId;
		private String employeeId;

		public void setBusinessId(String businessId) {
			this.businessId = businessId;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public void setProductSecondType(String productSecondType) {
			this.productSecondType = productSecondType;
		}

		public void setCustomerId(String customerId) {
			this.customerId = customerId;
		}

		public void setEmployeeId(String employeeId) {
			this.employeeId = employeeId;
		}
	}
}
