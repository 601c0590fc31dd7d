/*
 * Accepts a jar entry only if its name ends in ".xml" and it parses as an error code, reading
 * through the JarFile given at construction. The content finder creates one instance per jar it
 * scans.
 */
package com.taobao.commons.error.code;

import com.taobao.commons.util.jar.JarUtil;

import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ErrorCodeMessageXmlConfigJarEntryFilter implements JarUtil.JarEntryFilter {
    private final JarFile jarFile;

    /**
     * The JarFile must not be null.
     * 
     * @param jarFile
     */
    public ErrorCodeMessageXmlConfigJarEntryFilter(JarFile jarFile) {
        this.jarFile = jarFile;
    }

    @Override
    public boolean accept(JarEntry jarEntry) {
        boolean accept = false;
        String name = jarEntry.getName();
        if (name.endsWith(".xml")) {
            try {
                // Any failure to open or parse the entry is caught below and turns into rejection,
                // so bad entries never stop a scan.
                InputStream inputStream = jarFile.getInputStream(jarEntry);
                ErrorCodes.parseErrorCode(inputStream);
                accept = true;
            } catch (Exception e) {
                accept = false;
            }
        }
        return accept;
    }
}
