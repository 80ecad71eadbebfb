package com.common.util;

import java.util.List;

/**
 * 表单返回的json结构: {"success":..,"error":..,"result":[..]}
 */
@SuppressWarnings("rawtypes")
public class ExtResult {

	private boolean success;

	private boolean error;

	private List result;

	public ExtResult(boolean success, boolean error) {
		this.success = success;
		this.error = error;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isError() {
		return error;
	}

	public List getResult() {
		return result;
	}

	public void setResult(List result) {
		this.result = result;
	}
}
