package unnamed;

import java.util.Locale;

/**
 * The plural form of a number, as a choice index for the texts: 0 for the singular form and 1
 * for the plural form. Languages without plural forms always get 0.
 */
public class NumberFormatter {
	/**
	 * French takes anything under 2 as singular, so 0 and 1.5 give 0. Other languages give 0 only
	 * for exactly 1.
	 */
	public static int pluralForm(double number, Locale locale) {
		String language = locale.getLanguage();
		if (language.equals("ja") || language.equals("zh") || language.equals("ko"))
			return 0;
		if (language.equals("fr"))
			return number < 2 ? 0 : 1;
		return number == 1 ? 0 : 1;
	}
}
