/**
 * Binds this package's elements to the error code messages namespace, qualified.
 */
@XmlSchema(namespace = "http://www.taobao.com/commons/error-code-messages", elementFormDefault = XmlNsForm.QUALIFIED)
package com.taobao.commons.error.code;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
