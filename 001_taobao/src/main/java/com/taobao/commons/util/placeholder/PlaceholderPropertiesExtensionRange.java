package com.taobao.commons.util.placeholder;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

/**
 * 占位符准备的属性扩展域的操作策略<br>
 * <p>
 * {@link #SYSTEM_PROPERTIIES} : {@link System#getProperties()}转换成Properties<br>
 * {@link #ENVIRONMENT_VARIABLES} : {@link System#getenv()} View<br>
 * {@link #NONE} : 不扩展属性<br>
 * </p>
 * 
 */
public enum PlaceholderPropertiesExtensionRange {

	NONE {
		@Override
		public Map<String, String> properties() {
			return Collections.emptyMap();
		}
	},

	/**
	 * Copies only entries whose key and value are both String; the result is an unmodifiable
	 * snapshot.
	 */
	SYSTEM_PROPERTIIES {
		@Override
		public Map<String, String> properties() {
			// A SecurityException from reading system properties yields an empty map.
			try {
				Properties properties = System.getProperties();
				// 只保留键和值均为String的系统属性
				Map<String, String> map = Maps.newHashMap();
				for (Map.Entry<? extends Object, ? extends Object> entry : properties
						.entrySet()) {
					Object key = entry.getKey();
					if (String.class.isInstance(key)) {
						Object value = entry.getValue();
						if (String.class.isInstance(value)) {
							map.put(key.toString(), value.toString());
						}
					}
				}
				return Collections.unmodifiableMap(map);
			} catch (SecurityException ignored) {
				return Collections.emptyMap();
			}
		}
	},

	ENVIRONMENT_VARIABLES {
		@Override
		public Map<String, String> properties() {
			// Returned directly, an unmodifiable view of the environment.
			return System.getenv();
		}
	};

	/**
	 * 扩展properties属性值
	 * 
	 * @param source
	 *            ，源Properties
	 */
	public void merge(Properties source) {
		Map<String, String> properties = this.properties();
		// putAll overwrites keys already present in source.
		source.putAll(properties);
	}

	/**
	 * 返回对应策略下的可扩展属性<br>
	 * 如果策略是 {@link #SYSTEM_PROPERTIIES} 返回的属性合并{@link System#getProperties()}<br>
	 * 如果策略是{@link #ENVIRONMENT_VARIABLES} 返回的属性合并{@link System#getenv()}<br>
	 * 
	 * @return 返回对应策略下的可扩展属性
	 */
	@Nonnull
	@ReadOnly
	public abstract Map<String, String> properties();

}
