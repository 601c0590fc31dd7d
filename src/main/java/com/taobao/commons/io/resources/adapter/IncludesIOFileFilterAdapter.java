/*
 * Turns an Includes element into one filter that accepts a file when the include patterns match
 * it, combined by the configured condition: AND needs every pattern to match, and OR needs at
 * least one. Each pattern becomes an XcludeValueIOFileFilterAdapter built in include mode, so a
 * pattern that cannot be resolved accepts every file. The directory adapter ANDs this filter with
 * the negated exclude filter.
 */
package com.taobao.commons.io.resources.adapter;

import com.taobao.commons.io.resources.config.Condition;
import com.taobao.commons.io.resources.config.Include;
import com.taobao.commons.io.resources.config.Includes;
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
 * 遍历目录的时候包含规则适配器，这是一个{@link IOFileFilter}的类
 */
public final class IncludesIOFileFilterAdapter implements IOFileFilter {

    private final Includes includes;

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
     * 不能为空构造函数
     *
     * @param includes nonnull
     */
    public IncludesIOFileFilterAdapter(@Nonnull Includes includes, ResourceContext resourceContext,
                                       Map<String, Object> context) {
        this.includes = includes;
        this.adapter = createAdapter(includes, resourceContext, context);
    }

    @Nonnull
    private static IOFileFilter createAdapter(Includes includes, ResourceContext resourceContext,
                                              Map<String, Object> context) {
        IOFileFilter instance = null;
        final Condition condition = includes.getCondition();
        // getCondition returns OR when the attribute is absent, so the switch never receives null.
        switch (condition) {
            case AND:
                instance = new AndFileFilter();
                break;
            case OR:
                instance = new OrFileFilter();
                break;
            default:
                // Any other condition returns a filter that accepts nothing, so the directory
                // would accept no file.
                instance = FalseFileFilter.INSTANCE;
                return instance;
        }

        // An empty include list produces an empty AND or OR filter, which commons-io treats as
        // accepting nothing.
        List<Include> includesList = includes.getInclude();
        for (Include include : includesList) {
            String includeValue = include.getContent();
            IOFileFilter ioFileFilter = new XcludeValueIOFileFilterAdapter(includeValue, true, resourceContext,
                    context);

            ((ConditionalFileFilter) instance).addFileFilter(ioFileFilter);
        }

        return instance;
    }

    /**
     * 获取最原始的包含规则引用
     *
     * @return 包含规则引用
     */
    public Includes getIncludes() {
        return includes;
    }
}
