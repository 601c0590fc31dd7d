/*
 * Turns a path value into a set of files. A value wrapped in "${...}" is a variable: it scans the
 * directories already stored in the ResourceContext, using the context's include and exclude
 * filters. Any other value is split on commas, and each piece is resolved against a base
 * directory. The public resolve picks the branch through isPathVariable, and getPathVariable
 * extracts the trimmed name. A variable needs the filtered directories set and the Directory in
 * the context before the call, because the scan reads both.
 */
package com.taobao.commons.io.resources.resolver.impl;

import com.google.common.collect.Sets;
import com.taobao.commons.io.resources.config.Directory;
import com.taobao.commons.io.resources.constants.PathVariableConstants;
import com.taobao.commons.io.resources.resolver.DefaultPathResolver;
import com.taobao.commons.io.resources.resolver.PathResolver;
import com.taobao.commons.io.resources.resolver.PathValueFileResolver;
import com.taobao.commons.io.resources.util.ResourceContext;
import com.taobao.commons.io.resources.util.ResourcesUtil;
import com.taobao.commons.util.scanner.FileScanner;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;

public class DefaultPathValueFileResolver implements PathValueFileResolver {

    /**
     * Resolves each comma-separated piece against the base directory; one instance serves every
     * call.
     */
    private final PathResolver pathResolver = new DefaultPathResolver();

    private final FileScanner fileScanner = FileScanner.getSingleton();

    /**
     * The result is wrapped read-only, so callers cannot change the set built below. Because
     * isPathVariable trims first, " ${includes} " still takes the variable branch.
     */
    @Override
    @Nonnull
    public Set<File> resolve(String path, File baseDirectory, ResourceContext resourceContext) {
        Set<File> resolvedFilesSet = Collections.emptySet();
        if (isPathVariable(path)) {
            String pathVariable = getPathVariable(path);
            resolvedFilesSet = resolvePathVariable(pathVariable, resourceContext);
        } else {
            resolvedFilesSet = resolve(path, baseDirectory);
        }
        return Collections.unmodifiableSet(resolvedFilesSet);
    }

    /**
     * Keeps input order and drops duplicates. "a.txt,b.txt,a.txt" gives two files, and since
     * StringUtils.split skips empty pieces, "a.txt,,b.txt" also gives two.
     */
    protected Set<File> resolve(String path, File baseDirectory) {
        Set<File> resolvedFilesSet = Sets.newLinkedHashSet();
        String[] paths = StringUtils.split(path, ",");
        for (String filePath : paths) {
            File file = pathResolver.resolveFilePath(baseDirectory, filePath);
            resolvedFilesSet.add(file);
        }
        return resolvedFilesSet;
    }

    protected Set<File> resolvePathVariable(String pathVariable, ResourceContext resourceContext) {
        // Sorted by File's natural ordering, which also merges duplicates found when scanned
        // directories overlap.
        Set<File> resolvedFilesSet = Sets.newTreeSet();
        Set<File> filteredFilesSet = ResourcesUtil.getFilteredFilesSet(resourceContext);
        AndFileFilter ioFileFilter = new AndFileFilter();
        // "${all}" ANDs the include and exclude filters together, "${includes}" or "${excludes}"
        // uses one of them, and any other name adds no filter, so every file is taken. A parent
        // without includes or excludes has no such filter to add.
        boolean isAllCondition = PathVariableConstants.ALL_CONDITION_DIRECTIVE_NAME.equals(pathVariable);
        if (isAllCondition || PathVariableConstants.INCLUDES_CONDITION_DIRECTIVE_NAME.equals(pathVariable)) {
            IOFileFilter includesIOFileFilter = ResourcesUtil.getIncludesIOFileFilter(resourceContext);
            if (includesIOFileFilter != null) {
                ioFileFilter.addFileFilter(includesIOFileFilter);
            }
        }
        if (isAllCondition || PathVariableConstants.EXCLUDES_CONDITION_DIRECTIVE_NAME.equals(pathVariable)) {
            IOFileFilter excludesIOFileFilter = ResourcesUtil.getExcludesIOFileFilter(resourceContext);
            if (excludesIOFileFilter != null) {
                ioFileFilter.addFileFilter(excludesIOFileFilter);
            }
        }
        // An AndFileFilter with no members rejects every file in commons-io, so when nothing was
        // added the accept-all filter is used instead.
        IOFileFilter fileFilter = ioFileFilter.getFileFilters().isEmpty() ? TrueFileFilter.INSTANCE : ioFileFilter;
        // The Directory must be stored in the context; its recursive flag decides whether each
        // scan descends into subdirectories.
        Directory directory = ResourcesUtil.getDirectoryFromContext(resourceContext);
        for (File handledDirectory : filteredFilesSet) {
            resolvedFilesSet.addAll(fileScanner.scan(handledDirectory, fileFilter, directory.isRecursive()));
        }
        return resolvedFilesSet;
    }

    /**
     * Returns null when the path is not a variable. " ${ all } " gives "all", while "${ }" gives
     * the blank " " untrimmed.
     */
    protected String getPathVariable(String path) {
        String pathVariable = null;
        if (isPathVariable(path)) {
            pathVariable = StringUtils.substringBetween(path.trim(), "${", "}");
            if (StringUtils.isNotBlank(pathVariable)) {
                pathVariable = pathVariable.trim();
            }
        }
        return pathVariable;
    }

    /**
     * Trims first so surrounding spaces do not hide a variable; a null path throws
     * NullPointerException here.
     */
    protected boolean isPathVariable(String path) {
        String trimmedPath = path.trim();
        return trimmedPath.startsWith("${") && trimmedPath.endsWith("}");
    }

}
