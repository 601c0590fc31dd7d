/*
 * Parser kept as one shared instance that collects parsed expressions into a set sorted by
 * expression value. As a result, each placeholder name appears only once, and names come out in
 * string order.
 */
package com.taobao.commons.util.placeholder;

import com.google.common.collect.Sets;
import com.taobao.commons.util.expression.DefaultExpressionParser;
import com.taobao.commons.util.expression.Expression;
import com.taobao.commons.util.expression.ExpressionParser;

import java.util.Comparator;
import java.util.Set;

class PlaceholderParser extends DefaultExpressionParser {

    private static final PlaceholderParser singleton = new PlaceholderParser();

    public static ExpressionParser getSingleton() {
        return singleton;
    }

    private PlaceholderParser() {

    }

    @Override
    protected Set<Expression> newExpressions() {
        // The TreeSet treats expressions with equal values as duplicates and keeps only the first
        // one added.
        return Sets.newTreeSet(comparator);
    }

    private static final class PlaceholderExpressionComparator implements
            Comparator<Expression> {

        @Override
        public int compare(Expression one, Expression another) {
            String oneValue = one.getValue();
            String anotherValue = another.getValue();
            // A null value on either side throws NullPointerException.
            return oneValue.compareTo(anotherValue);
        }
    }

    private final PlaceholderExpressionComparator comparator = new PlaceholderExpressionComparator();

}
