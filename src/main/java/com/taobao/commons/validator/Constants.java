/*
 * Shared string constants; the bundle name is built from this interface's own package, giving
 * com.taobao.commons.validator.DC_SDK_ValidationErrorCode.
 */
package com.taobao.commons.validator;

public interface Constants {

	String PACKAGE_NAME = Constants.class.getPackage().getName();

	String SDK_VALIDATION_ERROR_CODE_RESOURCE_BUNDLE_NAME =
			PACKAGE_NAME + ".DC_SDK_ValidationErrorCode";

	// //////////////////////Tbml constants /////////////////////////////
	String TBML_FILTER_PROPERTIES_LOCATION = "META-INF/tbml-filter-messages";

}
