/*
 * Builds an include or exclude filter by loading the handler class named by the value, creating it
 * with its no-argument constructor and asking it for the filter. The handler receives the context
 * Directory's root directory, the stored parameters map (empty if none) and the caller's map. Any
 * failure to load, create or type-check the class becomes an IllegalArgumentException whose text
 * comes from a message key.
 */
package com.taobao.commons.io.resources.resolver.impl;

import com.taobao.commons.io.resources.config.Directory;
import com.taobao.commons.io.resources.handler.XcludeIOFileFilterHandler;
import com.taobao.commons.io.resources.resolver.XcludeIOFileFilterResolver;
import com.taobao.commons.io.resources.util.ResourceContext;
import com.taobao.commons.io.resources.util.ResourcesUtil;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Resolve Java xclude IO file filter.
 * 
 */
public class JavaXcludeIOFileFilterResolver implements XcludeIOFileFilterResolver {

    /**
     * Turns message keys and arguments into the text of the exceptions thrown below.
     */
    private CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * The context must already hold a Directory; without one, getRootDirectory is called on null.
     * A new handler instance is created on every call.
     */
    @Override
    public IOFileFilter resolve(String classNameOrPath, ResourceContext resourceContext, Map<String, Object> context) throws IllegalArgumentException {
        String className = ClassLoaderUtil.normalizeClassName(classNameOrPath);
        Map<String, String> parametersMap = ResourcesUtil.getParametersFromContext(resourceContext);
        XcludeIOFileFilterHandler xcludeIOFileFilterHandler = resolveXCludeIOFileFilterHandler(className);
        Directory directory = ResourcesUtil.getDirectoryFromContext(resourceContext);
        File rootDirectory = directory.getRootDirectory();
        return xcludeIOFileFilterHandler.handle(rootDirectory, parametersMap, context);
    }

    /**
     * Class.forName uses this class's defining loader, so the handler must be visible to it. Each
     * error branch throws, so handlerClass is never null at newInstance and the returned handler
     * is never null.
     */
    private XcludeIOFileFilterHandler resolveXCludeIOFileFilterHandler(String className) {
        XcludeIOFileFilterHandler handler = null;
        Class<?> handlerClass = null;
        try {
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throwIllegalArgumentException(e, "handler.class.not.found");
        }
        try {
            // Needs an accessible no-argument constructor. An abstract class or interface raises
            // InstantiationException, and a non-public constructor raises IllegalAccessException.
            Object handlerObject = handlerClass.newInstance();
            if (handlerObject instanceof XcludeIOFileFilterHandler) {
                handler = (XcludeIOFileFilterHandler) handlerObject;
            } else {
                throwIllegalArgumentException(null, "handler.class.type.error", className, XcludeIOFileFilterHandler.class);
            }
        } catch (InstantiationException e) {
            throwIllegalArgumentException(e, "handler.class.init.error", className);
        } catch (IllegalAccessException e) {
            throwIllegalArgumentException(e, "handler.class.no.public.constructor", className);
        }
        return handler;
    }

    /**
     * Build the exception message and throw an IllegalArgumentException.
     * 
     * @param e
     *            - The cause, may be null
     * @param messageKey
     *            - The message key
     * @param arguments
     *            - The message arguments
     */
    private void throwIllegalArgumentException(Exception e, String messageKey, Object... arguments) {
        // Always throws, so code after a call to this method in the callers never runs.
        String message = defaultMessage.getMessage(messageKey, arguments);
        if (e != null) {
            throw new IllegalArgumentException(message, e);
        }
        throw new IllegalArgumentException(message);
    }

}
