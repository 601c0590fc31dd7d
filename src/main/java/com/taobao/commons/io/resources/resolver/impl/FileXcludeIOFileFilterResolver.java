/*
 * Turns an include or exclude path into a filter on file names. A blank path accepts everything, a
 * path containing ? or * becomes a wildcard pattern, and any other path must equal the name
 * exactly. The resource context and map arguments are not read.
 */
package com.taobao.commons.io.resources.resolver.impl;

import com.taobao.commons.io.resources.resolver.XcludeIOFileFilterResolver;
import com.taobao.commons.io.resources.util.ResourceContext;

import java.util.Map;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;

public class FileXcludeIOFileFilterResolver implements XcludeIOFileFilterResolver {

    @Override
    public IOFileFilter resolve(String path, ResourceContext resourceContext, Map<String, Object> context) {
        if (StringUtils.isBlank(path)) {
            return TrueFileFilter.INSTANCE;
        }
        IOFileFilter instance = null;
        // Both filters test only the entry's own name, not its full path. "*.xml" matches
        // config.xml, while "config.xml" matches just that exact name.
        if (path.contains("?") || path.contains("*")) {
            instance = new WildcardFileFilter(path);
        } else {
            instance = new NameFileFilter(path);
        }
        return instance;
    }

}
