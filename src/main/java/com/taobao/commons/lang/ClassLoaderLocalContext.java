package com.taobao.commons.lang;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Objects kept per {@link ClassLoader}, as {@link com.taobao.commons.util.thread.ThreadLocalContext}
 * keeps them per thread. Class loaders are held weakly.
 */
public class ClassLoaderLocalContext {

	private static final ClassLoaderLocalContext singleton = new ClassLoaderLocalContext();

	private final Map<ClassLoader, Map<String, Object>> classLoaderContexts = new WeakHashMap<ClassLoader, Map<String, Object>>();

	private ClassLoaderLocalContext() {
	}

	public static ClassLoaderLocalContext getSingleton() {
		return singleton;
	}

	/**
	 * @return the object set before under that class loader and id, or null
	 */
	public synchronized Object set(ClassLoader classLoader, String objectID, Object object) {
		Map<String, Object> context = classLoaderContexts.get(classLoader);
		if (context == null) {
			context = Maps.newLinkedHashMap();
			classLoaderContexts.put(classLoader, context);
		}
		return context.put(objectID, object);
	}

	/**
	 * @return the removed object, or null when none was set
	 */
	public synchronized Object remove(ClassLoader classLoader, String objectID) {
		Map<String, Object> context = classLoaderContexts.get(classLoader);
		return context == null ? null : context.remove(objectID);
	}

	/**
	 * @return a copy of the objects set under the class loader
	 */
	public synchronized Collection<Object> getContexts(ClassLoader classLoader) {
		Map<String, Object> context = classLoaderContexts.get(classLoader);
		return context == null ? Lists.newArrayList() : Lists.newArrayList(context.values());
	}

}
