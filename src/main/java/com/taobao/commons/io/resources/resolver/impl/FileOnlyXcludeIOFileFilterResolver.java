/*
 * Narrows the name or wildcard filter built by FileXcludeIOFileFilterResolver to regular files
 * only, by ANDing it with FileFileFilter.FILE. An entry must be a file and match the pattern. A
 * blank path yields the parent's accept-all filter, so every file then passes.
 */
package com.taobao.commons.io.resources.resolver.impl;

import com.taobao.commons.io.resources.util.ResourceContext;

import java.util.Map;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

public class FileOnlyXcludeIOFileFilterResolver extends FileXcludeIOFileFilterResolver {

    @Override
    public IOFileFilter resolve(String path, ResourceContext resourceContext, Map<String, Object> context) {
        IOFileFilter ioFileFilter = super.resolve(path, resourceContext, context);
        AndFileFilter instance = new AndFileFilter();
        instance.addFileFilter(FileFileFilter.FILE);
        instance.addFileFilter(ioFileFilter);
        return instance;
    }

}
