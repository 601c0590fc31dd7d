/*
 * Accepts a class by the name of its package, compared with a package name that ClassLoaderUtil
 * normalizes once at construction.
 */
package com.taobao.commons.util.filter;

import com.taobao.commons.annotation.state.Stateful;
import com.taobao.commons.lang.ClassLoaderUtil;

/**
 * 类是否在包下筛选
 */
@Stateful
public class ClassInPackageFilter implements ClassFilter {

	/** 包名 */
	private final String packageName;
	/** 是否包含子包 */
	private final boolean includedSubPackage;

	public ClassInPackageFilter(String packageName, boolean includedSubPackage) {
		this.packageName = ClassLoaderUtil.normalizePackageName(packageName);
		this.includedSubPackage = includedSubPackage;
	}

	@Override
	public boolean accept(Class<?> classObject) {
		String packageName = classObject.getPackage().getName();
		// An empty configured name accepts every class, but only in this branch.
		if (includedSubPackage) {
			// With sub-packages included, the package itself or one below it, after a dot, matches.
			return this.packageName.isEmpty() || packageName.equals(this.packageName)
					|| packageName.startsWith(this.packageName + ".");
		} else {
			// Without sub-packages only an exact match passes: with a.b configured, a class in
			// a.b.c fails here but passes when sub-packages are included.
			return packageName.equals(this.packageName);
		}
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isIncludedSubPackage() {
		return includedSubPackage;
	}

}
