/*
 * Each constant supplies a read-only string map of extra properties, and merge copies that map
 * into a Properties object, overwriting keys already there.
 */
package com.taobao.commons.util.placeholder;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

public enum PlaceholderPropertiesExtensionRange {

    NONE {

        @Override
        public Map<String, String> properties() {
            return Collections.emptyMap();
        }
    },
    SYSTEM_PROPERTIES {

        @Override
        public Map<String, String> properties() {
            try {
                Properties properties = System.getProperties();
                Map<String, String> map = Maps.newHashMap();
                // Only entries whose key and value are both strings are copied; all other entries
                // are skipped.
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
            // The environment map is returned as System.getenv gives it, which is already
            // unmodifiable.
            return System.getenv();
        }
    };

    @Nonnull
    @ReadOnly
    public abstract Map<String, String> properties();

    /**
     * Keys already in source are overwritten. PlaceholderPropertiesResolver merges before it loads
     * its text, so the text's own entries override these.
     */
    public void merge(Properties source) {
        Map<String, String> properties = properties();
        source.putAll(properties);
    }

}
