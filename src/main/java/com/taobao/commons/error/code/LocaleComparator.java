package com.taobao.commons.error.code;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders locales by the text of Locale.toString rather than by fields.
 */
final class LocaleComparator implements Comparator<Locale> {
	public static final Comparator<Locale> SINGLETON = new LocaleComparator(false);
	public static final Comparator<Locale> REVERSE = new LocaleComparator(true);

	final boolean reverse;

	private LocaleComparator(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Compares its two locales for order.  Returns a negative integer,
	 * zero, or a positive integer as the first argument is less than, equal
	 * to, or greater than the second.
	 *
	 * @param one     the first object to be compared.
	 * @param another the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the
	 *         first argument is less than, equal to, or greater than the second.
	 * @throws NullPointerException if an argument is null and this
	 *                              comparator does not permit null arguments
	 * @throws ClassCastException   if the arguments' types prevent them from
	 *                              being compared by this comparator.
	 */
	@Override
	public int compare(final Locale one, final Locale another) {
		// For example, "zh_CN".compareTo("zh") is positive, so a specific locale sorts after its
		// bare language. Locales with equal text compare as equal, and a sorted set keeps only one
		// of them.
		final String oneLabel = one.toString();
		final String anotherLabel = another.toString();
		// Swapping the operands gives the reverse order without negating the result.
		return reverse ? anotherLabel.compareTo(oneLabel) : oneLabel.compareTo(anotherLabel);
	}
}
