/*
 * Collects the files selected by one configured resource. The XML configuration is parsed once, at
 * construction. filter looks up a resource by ID and walks its root directory and nested
 * sub-directories. Each directory's path is resolved into one or more files against the parent's
 * resolved file. Each of those is scanned with a filter adapter built from the directory, the
 * shared resource context and the caller's context map, and the hits are merged into one sorted
 * set. The resource context and the Directory objects are changed during a walk, so one instance
 * must not run two filters at once.
 */
package com.taobao.commons.io.resources.filter;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.resources.adapter.DirectoryIOFileFilterAdapter;
import com.taobao.commons.io.resources.config.Directory;
import com.taobao.commons.io.resources.config.Resource;
import com.taobao.commons.io.resources.config.Resources;
import com.taobao.commons.io.resources.config.SubDirectories;
import com.taobao.commons.io.resources.resolver.DefaultPathResolver;
import com.taobao.commons.io.resources.resolver.PathResolver;
import com.taobao.commons.io.resources.resolver.PathValueFileResolver;
import com.taobao.commons.io.resources.resolver.impl.DefaultPathValueFileResolver;
import com.taobao.commons.io.resources.util.ResourceContext;
import com.taobao.commons.io.resources.util.ResourcesUtil;
import com.taobao.commons.util.scanner.FileScanner;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class DirectoryResourcesFilter {
	private final URL resourcesXmlConfigFileURL;

	private final FileScanner fileScanner = FileScanner.getSingleton();

	private final Resources resources;

	private final PathResolver pathResolver = new DefaultPathResolver();

	private final PathValueFileResolver pathValueFileResolver = new DefaultPathValueFileResolver();

	/**
	 * Caller-supplied values passed to every DirectoryIOFileFilterAdapter; the add, remove and
	 * clear methods change what later filter calls see.
	 */
	private final Map<String, Object> context = Maps.newHashMap();

	/**
	 * Shared across the whole walk; it holds the directory being processed and the last scanned
	 * file set, and each is overwritten as the walk moves on.
	 */
	private final ResourceContext resourceContext = ResourceContext.create();

	public DirectoryResourcesFilter addContext(String name, Object value) {
		ResourcesUtil.assertContextName(name);
		context.put(name, value);
		return this;
	}

	public DirectoryResourcesFilter removeContext(String name) {
		ResourcesUtil.assertContextName(name);
		context.remove(name);
		return this;
	}

	public DirectoryResourcesFilter clearContext() {
		context.clear();
		return this;
	}

	@Nonnull
	@ReadOnly
	public Map<String, Object> getContext() {
		// Read-only view over the live map, so later addContext or removeContext calls show
		// through it.
		return Collections.unmodifiableMap(context);
	}

	public DirectoryResourcesFilter(URL resourcesXmlConfigFileURL)
			throws Exception {
		super();
		this.resourcesXmlConfigFileURL = resourcesXmlConfigFileURL;
		this.resources = ResourcesUtil.parseResources(resourcesXmlConfigFileURL);
	}

	public DirectoryResourcesFilter() throws Exception {
		this(ResourcesUtil.loadDefaultResourcesXmlConfigFileURL());
	}

	/**
	 * 根据资源列表XML配置文件中与参数resourceID对应的配置进行过滤.
	 * 
	 * @param baseDirectory
	 *            目录路径参考该目录进行计算.
	 */
	@Nonnull
	@ReadOnly
	public Set<java.io.File> filter(String resourceID, java.io.File baseDirectory) {
		// An unknown resource ID yields an empty set, not an error.
		Set<java.io.File> resourceFilesSet = Collections.emptySet();
		Resource resource = this.resources.getResourcesMap().get(resourceID);
		if (resource != null) {
			Directory directory = resource.getRootDirectory();
			// The TreeSet keeps the result sorted in File order and keeps a file only once when
			// several directories find it.
			resourceFilesSet = Sets.newTreeSet();
			this.filter(directory, baseDirectory, resourceFilesSet);
		}
		return Collections.unmodifiableSet(resourceFilesSet);
	}

	/**
	 * 过滤指定目录,同时递归子目录中定义的目录进行过滤.
	 * 
	 * @param baseDirectory
	 *            目录路径参考该目录进行计算.
	 */
	protected void filter(Directory directory, java.io.File baseDirectory,
			Set<java.io.File> resourceFilesSet) {
		String path = directory.getPath();

		// Set once, before resolving, so the resolver sees this directory; recursion into
		// sub-directories replaces it.
		ResourcesUtil.setDirectoryIntoContext(directory, this.resourceContext);

		Set<java.io.File> directoryFile = this.pathValueFileResolver.resolve(path,
				baseDirectory, this.resourceContext);

		for (java.io.File resolvedFile : directoryFile) {
			// Each resolved file becomes this directory's root before its adapter is built, so
			// after the loop the Directory object holds the last one.
			directory.setRootDirectory(resolvedFile);

			DirectoryIOFileFilterAdapter directoryIOFileFilterAdapter = new DirectoryIOFileFilterAdapter(
					directory, this.resourceContext, this.context);
			Set<java.io.File> filteredFilesSet = this.fileScanner.scan(
					resolvedFile, directoryIOFileFilterAdapter,
					directory.isRecursive());

			// Overwrites the previous scan result stored in the shared context.
			ResourcesUtil.setFilteredFilesSetIntoContext(filteredFilesSet,
					this.resourceContext);

			resourceFilesSet.addAll(filteredFilesSet);
			SubDirectories subDirectories = directory.getSubDirectories();

			if (subDirectories != null) {
				for (Directory subDirectory : subDirectories.getDirectory()) {
					// The resolved file, not the original base, becomes the base for sub-directory
					// paths.
					this.filter(subDirectory, resolvedFile, resourceFilesSet);
				}
			}
		}
	}
}
