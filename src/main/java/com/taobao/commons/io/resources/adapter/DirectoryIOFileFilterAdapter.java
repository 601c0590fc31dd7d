/*
 * Builds the file filter for one configured directory: a file passes when the include rules accept
 * it and the exclude rules do not. Building the filter also writes the directory, the include
 * filter and the exclude filter into the shared ResourceContext through ResourcesUtil. After
 * construction, both accept overloads only delegate to the composed filter. A missing includes or
 * excludes element adds no constraint on that side.
 */
package com.taobao.commons.io.resources.adapter;

import com.google.common.collect.Maps;
import com.taobao.commons.io.resources.config.Directory;
import com.taobao.commons.io.resources.config.Excludes;
import com.taobao.commons.io.resources.config.Includes;
import com.taobao.commons.io.resources.util.ResourceContext;
import com.taobao.commons.io.resources.util.ResourcesUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;

/**
 * 遍历目录时，目录适配器，这是一个{@link IOFileFilter}的类
 */
public class DirectoryIOFileFilterAdapter implements IOFileFilter {

    private final Directory directory;

    /**
     * Composed AND filter that is fixed at construction and used by both accept overloads.
     */
    private final IOFileFilter ioFileFilter;

    private final ResourceContext resourceContext;

    /**
     * 构造函数
     *
     * @param directory {@link com.taobao.commons.io.resources.config.Directory}的引用
     * @param context   资源相关信息的上下文引用
     */
    public DirectoryIOFileFilterAdapter(Directory directory, ResourceContext resourceContext,
                                        Map<String, Object> context) {
        this.directory = directory;
        this.resourceContext = resourceContext;
        // Building the filter changes the caller's ResourceContext, so constructing an adapter is
        // not free of side effects.
        this.ioFileFilter = createIOFileFilter(directory, resourceContext, context);
    }

    private IOFileFilter createIOFileFilter(Directory directory, ResourceContext resourceContext,
                                            Map<String, Object> context) {
        // commons-io's AndFileFilter rejects every file when it holds no filters, so a directory
        // with neither includes nor excludes accepts nothing.
        AndFileFilter andFileFilter = new AndFileFilter();

        // 克隆一份上下文，防止出现问题
        Map<String, Object> contextsMap = Maps.newHashMap(context);

        // 将directory放入上下文
        ResourcesUtil.setDirectoryIntoContext(directory, resourceContext);

        Includes includes = directory.getIncludes();
        if (includes != null) {
            // Both the includes and excludes adapters receive the same copied map, which keeps the
            // caller's map apart from them.
            IncludesIOFileFilterAdapter includesIOFileFilterAdapter = new IncludesIOFileFilterAdapter(includes,
                    resourceContext, contextsMap);

            // The includes adapter is stored in the context before it is added to the AND filter.
            ResourcesUtil.setIncludesIOFileFilter(includesIOFileFilterAdapter, resourceContext);
            andFileFilter.addFileFilter(includesIOFileFilterAdapter);
        }

        Excludes excludes = directory.getExcludes();
        if (excludes != null) {
            ExcludesIOFileFilterAdapter excludesIOFileFilterAdapter = new ExcludesIOFileFilterAdapter(excludes,
                    resourceContext, contextsMap);

            ResourcesUtil.setExcludesIOFileFilter(excludesIOFileFilterAdapter, resourceContext);
            // The inversion makes a file that matches the exclude rules fail. For example,
            // includes true and excludes true gives AND(true, NOT true) = false.
            NotFileFilter notFileFilter = new NotFileFilter(excludesIOFileFilterAdapter);
            andFileFilter.addFileFilter(notFileFilter);
        }

        return andFileFilter;
    }

    @Override
    public boolean accept(File file) {
        // Each file is decided by the composed filter.
        return ioFileFilter.accept(file);
    }

    @Override
    public boolean accept(File file, String name) {
        return ioFileFilter.accept(file, name);
    }
}
