/*
 * Extends ExpressionConfiguration with only a nested enum of three range choices: none, system
 * properties and environment variables.
 */
package com.taobao.commons.util.placeholder;

import com.taobao.commons.util.expression.ExpressionConfiguration;

public interface PlaceholderConfiguration extends ExpressionConfiguration {

    public static enum PlaceholderExtensionRange {

        NONE, SYSTEM_PROPERTIIES, ENVIRONMENT_VARIABLES;
    }

}
