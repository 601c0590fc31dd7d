/**
 * Places this package's JAXB-bound XML elements in no namespace.
 */
@XmlSchema(namespace = "", elementFormDefault = XmlNsForm.UNSET)
package com.taobao.commons.io.resources.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
