/*
 * Accepts a file only if its name ends in ".xml" and its content parses as an error code. The
 * content finder uses it to skip other files.
 */
package com.taobao.commons.error.code;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * {@link ErrorCodeMessageXmlConfigFileIOFileFilter} based on
 * {@link IOFileFilter}
 * 
 * @see IOFileFilter
 * @see java.io.FileFilter
 */
class ErrorCodeMessageXmlConfigFileIOFileFilter implements IOFileFilter {
    public boolean accept(File xmlFile) {
        boolean accept = false;
        // The check is case-sensitive, so "codes.XML" is rejected without being opened.
        if (xmlFile.getName().endsWith(".xml")) {
            try {
                URL errorCodeMessageConfigURL = xmlFile.toURI().toURL();
                // The parse only validates the file and its result is discarded. The finder reads
                // the file again afterwards.
                ErrorCodes.parseErrorCode(errorCodeMessageConfigURL);
                accept = true;
            } catch (Exception e) {
                accept = false;
            }
        }
        return accept;
    }

    public final boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }
}
