/*
 * Maps xclude protocol names to resolver instances loaded from every classpath copy of a
 * properties mapping file. In that file each key is a protocol and each value is a resolver class
 * name with an accessible no-argument constructor. The single INSTANCE builds the whole map
 * eagerly when the class initializes. A missing class, a wrong type or an unreadable file
 * therefore surfaces at that point as an IllegalStateException with a looked-up message. Lookups
 * first extract the protocol from a value, then reject protocols absent from the map with
 * IllegalArgumentException.
 */
package com.taobao.commons.io.resources.handler;

import com.google.common.collect.Maps;
import com.taobao.commons.io.resources.resolver.XcludeIOFileFilterResolver;
import com.taobao.commons.io.resources.util.XcludeUtil;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

public class XcludeIOFileFilterResolverMappingHandler {
	/**
	 * Created during class initialization, so an IllegalStateException from the constructor
	 * surfaces as an ExceptionInInitializerError.
	 */
	public static final XcludeIOFileFilterResolverMappingHandler INSTANCE = new XcludeIOFileFilterResolverMappingHandler();

	public static final String XCLUDE_RESOLVERS_MAPPING_FILE_RESOURCE_PATH = "META-INF/config/xclude-resovlers-mapping.properties";

	private final List<URL> xcludeResolversMappingFileURLsList;

	private final Map<String, XcludeIOFileFilterResolver> xcludeIOFileFilterResolverMapping = Maps.newHashMap();

	private final CallerClassMessage defaultClassMessage = CallerClassMessage.DEFAULT;

	/**
	 * 从所有同名映射文件构造协议到resolver的映射,重复的协议被忽略.
	 */
	protected XcludeIOFileFilterResolverMappingHandler()
			throws IllegalStateException {
		super();
		// The URL list must be set before the mapping is built from it; both steps rely on the
		// field initializers, which have already run before this body.
		this.xcludeResolversMappingFileURLsList = this.initXcludeResolversMappingFileURLsList();
		this.initXcludeIOFileFilterResolverMapping();
	}

	private void initXcludeIOFileFilterResolverMapping(
			URL xcludeResolversMappingFileURL) throws IllegalStateException {
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = xcludeResolversMappingFileURL.openStream();
			properties.load(is);
		} catch (IOException ex) {
			this.throwIllegalStateException(ex,
					"xclude.resolvers.mapping.file.io.error",
					xcludeResolversMappingFileURL);
		} finally {
			// Tolerates a null stream when openStream itself failed.
			IOUtils.closeQuietly(is);
		}

		// Only reached after a successful load, since the catch above always throws.
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String protocol = (String) entry.getKey();
			String className = (String) entry.getValue();
			try {
				// Class.forName uses this class's own loader, and newInstance needs an accessible
				// no-argument constructor.
				Class<?> resolverClass = Class.forName(className);
				Object xcludeResolver = resolverClass.newInstance();
				if (xcludeResolver instanceof XcludeIOFileFilterResolver) {
					XcludeIOFileFilterResolver xcludeIOFileFilterResolver = (XcludeIOFileFilterResolver) xcludeResolver;
					// The first registration for a protocol wins; a later entry for the same
					// protocol is still instantiated and type-checked, then discarded.
					if (!this.xcludeIOFileFilterResolverMapping
							.containsKey(protocol)) {
						this.xcludeIOFileFilterResolverMapping.put(protocol,
								xcludeIOFileFilterResolver);
					}
				} else {
					// 配置的类不是XcludeIOFileFilterResolver的实现
					this.throwIllegalStateException(new ClassCastException(),
							"resolver.class.type.error", className,
							XcludeIOFileFilterResolver.class.getName());
				}
			} catch (ClassNotFoundException ex) {
				this.throwIllegalStateException(ex,
						"resolver.class.not.found", className);
			} catch (InstantiationException ex) {
				this.throwIllegalStateException(ex,
						"resolver.class.init.error", className);
			} catch (IllegalAccessException ex) {
				this.throwIllegalStateException(ex,
						"resolver.class.no.public.constructor", className);
			}
		}
	}

	private void initXcludeIOFileFilterResolverMapping()
			throws IllegalStateException {
		// 先读到的映射优先,后面文件中重复的协议被忽略.
		for (URL xcludeResolversMappingFileURL : this.xcludeResolversMappingFileURLsList) {
			this.initXcludeIOFileFilterResolverMapping(xcludeResolversMappingFileURL);
		}
	}

	private void throwIllegalStateException(Exception e, String messageKey,
			Object... arguments) {
		// The message is looked up by key and formatted with the arguments; the method never
		// returns normally.
		String message = this.defaultClassMessage.getMessage(messageKey,
				arguments);
		throw new IllegalStateException(message, e);
	}

	/**
	 * 获取所有映射文件的URL,读取出错时抛出IllegalStateException.
	 */
	protected List<URL> initXcludeResolversMappingFileURLsList()
			throws IllegalStateException {
		List<URL> xcludeResolversMappingFileURLsList = null;

		try {
			// The order of this list decides which file's mapping wins when a protocol appears in
			// more than one file.
			xcludeResolversMappingFileURLsList = ClassLoaderUtil
					.getResourcesList(XCLUDE_RESOLVERS_MAPPING_FILE_RESOURCE_PATH);
		} catch (IOException ex) {
			String message = this.defaultClassMessage.getMessage(
					"xclude.resolvers.mapping.file.io.error",
					XCLUDE_RESOLVERS_MAPPING_FILE_RESOURCE_PATH);
			throw new IllegalStateException(message, ex);
		}

		return xcludeResolversMappingFileURLsList;
	}

	/**
	 * 调用会触发调用resolveProtocol(value)
	 * 
	 * @throws IllegalArgumentException
	 */
	@Nonnull
	public XcludeIOFileFilterResolver getResolver(String value)
			throws IllegalArgumentException {
		// An unsupported protocol is already rejected inside resolveProtocol, before the map
		// lookup.
		String protocol = this.resolveProtocol(value);
		XcludeIOFileFilterResolver resolver = this.xcludeIOFileFilterResolverMapping
				.get(protocol);
		if (resolver == null) {
			String message = this.defaultClassMessage.getMessage(
					"resolver.not.found.by.protocol", protocol);
			throw new IllegalArgumentException(message);
		}
		return resolver;
	}

	/**
	 * 解析值中的协议,协议不受支持时抛出IllegalArgumentException.
	 * 
	 * @throws IllegalArgumentException
	 */
	@Nonnull
	public String resolveProtocol(String value) throws IllegalArgumentException {
		// Extracting the protocol from the value is left to XcludeUtil; this method only checks
		// the result against the loaded map.
		String protocol = XcludeUtil.resolveProtocol(value);
		if (!this.xcludeIOFileFilterResolverMapping.containsKey(protocol)) {
			String message = this.defaultClassMessage.getMessage(
					"unsupported.protocol", protocol);
			throw new IllegalArgumentException(message);
		}
		return protocol;
	}

}
