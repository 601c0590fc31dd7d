/*
 * Wraps one include or exclude pattern string as a file filter.
 * XcludeIOFileFilterResolverMappingHandler picks a resolver from the raw value. XcludeUtil then
 * splits the value into a path and a parameter map, and both the parameters and the caller's
 * context are copied into the shared ResourceContext before the resolver builds the filter. Any
 * exception or null result falls back to a fixed filter chosen by the pattern's role.
 */
package com.taobao.commons.io.resources.adapter;

import com.taobao.commons.io.resources.handler.XcludeIOFileFilterResolverMappingHandler;
import com.taobao.commons.io.resources.resolver.XcludeIOFileFilterResolver;
import com.taobao.commons.io.resources.util.ResourceContext;
import com.taobao.commons.io.resources.util.ResourcesUtil;
import com.taobao.commons.io.resources.util.XcludeUtil;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * 通配符的值适配器，这是一个{@link IOFileFilter}的类
 */
class XcludeValueIOFileFilterAdapter implements IOFileFilter {

    /**
     * Resolved filter, or the fallback, that both accept overloads use.
     */
    private final IOFileFilter instance;
    private final Map<String, Object> context;

    public XcludeValueIOFileFilterAdapter(String value, boolean isIncludeValue, ResourceContext resourceContext,
                                          Map<String, Object> context) {
        this.instance = createIOFileFilter(value, isIncludeValue, resourceContext, context);
        this.context = context;
    }

    @Nonnull
    private static IOFileFilter createIOFileFilter(String value, boolean isIncludeValue,
                                                   ResourceContext resourceContext, Map<String, Object> context) {
        // The lookup runs outside the try, so a failure here propagates out of the constructor
        // instead of producing the fallback.
        XcludeIOFileFilterResolver xcludeIOFileFilterResolver = XcludeIOFileFilterResolverMappingHandler.INSTANCE
                .getResolver(value);
        IOFileFilter resolvedIOFileFilter = null;
        try {
            String path = XcludeUtil.resolvePath(value);
            final Map<String, String> parametersMap = XcludeUtil.resolveParametersMap(value);
            // Parameters and context must be in the ResourceContext before resolve is called,
            // because the resolver is handed that context.
            ResourcesUtil.setParametersIntoContext(parametersMap, resourceContext);

            // 暂时，不应该直接Putall，会导致上下文数据污染
            resourceContext.getContextsMap().putAll(context);
            // A null resolver throws here and is swallowed, which leads to the fallback below.
            resolvedIOFileFilter = xcludeIOFileFilterResolver.resolve(path, resourceContext, context);
        } catch (Exception ignored) {
        }

        // A failed include pattern accepts every file, and a failed exclude pattern excludes none,
        // so an unresolvable pattern never narrows the result.
        return resolvedIOFileFilter == null ? (isIncludeValue ? TrueFileFilter.INSTANCE : FalseFileFilter.INSTANCE) :
                resolvedIOFileFilter;
    }

    @Override
    public boolean accept(File file) {
        return instance.accept(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return instance.accept(dir, name);
    }
}
