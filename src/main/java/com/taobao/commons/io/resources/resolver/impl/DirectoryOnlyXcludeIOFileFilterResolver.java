/*
 * Narrows the name or wildcard filter built by FileXcludeIOFileFilterResolver to directories only,
 * by ANDing it with DirectoryFileFilter. An entry must be a directory and match the pattern. A
 * blank path yields the parent's accept-all filter, so every directory then passes.
 */
package com.taobao.commons.io.resources.resolver.impl;

import com.taobao.commons.io.resources.util.ResourceContext;

import java.util.Map;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

public class DirectoryOnlyXcludeIOFileFilterResolver extends FileXcludeIOFileFilterResolver {

    @Override
    public IOFileFilter resolve(String path, ResourceContext resourceContext, Map<String, Object> context) {
        IOFileFilter ioFileFilter = super.resolve(path, resourceContext, context);
        AndFileFilter instance = new AndFileFilter();
        instance.addFileFilter(DirectoryFileFilter.INSTANCE);
        instance.addFileFilter(ioFileFilter);
        return instance;
    }

}
