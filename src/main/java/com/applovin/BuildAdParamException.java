/*
 * Checked exception raised when a request parameter cannot be gathered.
 */
package com.applovin;

public class BuildAdParamException extends Exception {
	public BuildAdParamException() {
		this("Build Request Parameters Fail");
	}
	
	public BuildAdParamException(String msg) {
		super(msg);
	}
}
