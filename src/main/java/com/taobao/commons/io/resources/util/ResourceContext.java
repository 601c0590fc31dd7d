/*
 * Holds named values in a mutable hash map that the resolvers share as a bag of state. add and
 * clear return the same instance so calls can be chained. get casts to whatever type the caller
 * expects, so a wrong type fails only where the value is used. getContextsMap hands out the live
 * map itself.
 */
package com.taobao.commons.io.resources.util;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

public class ResourceContext {
    private Map<String, Object> contextsMap = Maps.newHashMap();

    public static ResourceContext create() {
        return new ResourceContext();
    }

    protected ResourceContext() {
    }
    
    public ResourceContext add(String contextName, Object value) {
        contextsMap.put(contextName, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String contextName) {
        return (T) contextsMap.get(contextName);
    }

    @Nonnull
    public Map<String, Object> getContextsMap() {
        return contextsMap;
    }
    
    public ResourceContext clear(){
        contextsMap.clear();
        return this;
    }

}
