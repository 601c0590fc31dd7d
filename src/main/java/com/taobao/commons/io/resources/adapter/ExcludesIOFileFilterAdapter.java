/*
 * Turns an Excludes element into one filter that accepts a file when it matches the exclude
 * patterns, combined by the configured condition: AND needs every pattern to match, and OR needs
 * at least one. Each pattern becomes an XcludeValueIOFileFilterAdapter built in exclude mode, so a
 * pattern that cannot be resolved matches nothing. The directory adapter wraps this filter in a
 * NOT so that matching files are rejected.
 */
package com.taobao.commons.io.resources.adapter;

import com.taobao.commons.io.resources.config.Condition;
import com.taobao.commons.io.resources.config.Exclude;
import com.taobao.commons.io.resources.config.Excludes;
import com.taobao.commons.io.resources.util.ResourceContext;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.ConditionalFileFilter;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;

/**
 * 遍历目录的时候的排除规则适配器，这是一个{@link IOFileFilter}的类
 */
public final class ExcludesIOFileFilterAdapter implements IOFileFilter {

    private final Excludes excludes;
    /**
     * Composite of the per-pattern filters, which both accept overloads delegate to.
     */
    private final IOFileFilter adapter;

    @Override
    public boolean accept(File file) {
        return adapter.accept(file);
    }

    @Override
    public boolean accept(File dir, String name) {
        return adapter.accept(dir, name);
    }

    /**
     * Construct for {@code Excludes}nonnull
     *
     * @param excludes excludes imp could not be null.
     */
    public ExcludesIOFileFilterAdapter(@Nonnull Excludes excludes, ResourceContext resourceContext,
                                       Map<String, Object> context) {
        this.excludes = excludes;
        this.adapter = createAdapter(excludes, resourceContext, context);
    }

    @Nonnull
    private static IOFileFilter createAdapter(Excludes excludes, ResourceContext resourceContext,
                                              Map<String, Object> context) {
        IOFileFilter instance = null;
        final Condition condition = excludes.getCondition();
        // getCondition returns OR when the attribute is absent, so the switch never receives null.
        switch (condition) {
            case AND:
                instance = new AndFileFilter();
                break;
            case OR:
                instance = new OrFileFilter();
                break;
            default:
                // Any other condition returns at once without reading the patterns, and the
                // resulting filter excludes nothing.
                instance = FalseFileFilter.INSTANCE;
                return instance;
        }

        // getExclude creates an empty list when none was bound. An empty AND or OR filter in
        // commons-io accepts nothing, so no file is excluded.
        List<Exclude> excludesList = excludes.getExclude();
        for (Exclude exclude : excludesList) {
            String excludeValue = exclude.getContent();
            // Every pattern receives the same context map. The false flag selects the fallback
            // that matches nothing.
            IOFileFilter ioFileFilter = new XcludeValueIOFileFilterAdapter(excludeValue, false, resourceContext,
                    context);

            ((ConditionalFileFilter) instance).addFileFilter(ioFileFilter);
        }

        return instance;
    }

    /**
     * 获取最原始的{@code Exclude}的引用
     *
     * @return {@code Exclude}的引用
     */
    public Excludes getExcludes() {
        return excludes;
    }
}
