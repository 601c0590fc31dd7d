package com.taobao.commons.lang;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.ServiceLoader;

/**
 * {@link ServiceLoader} helpers.
 */
public abstract class ServiceLoaderUtil extends BaseUtil {

	/**
	 * The implementations named in the <code>META-INF/services/</code> files of the type, loaded by
	 * the current class loader, in the order the files list them.
	 */
	public static <T> List<T> loadServicesList(Class<T> serviceType) {
		return Lists.newArrayList(ServiceLoader.load(serviceType, ClassLoaderUtil.currentClassLoader()));
	}

}
