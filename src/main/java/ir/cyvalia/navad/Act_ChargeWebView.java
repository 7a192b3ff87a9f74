package ir.cyvalia.navad;

import hadi.tools.ValueKeeper;

/**
 * The charge page, shown as the market page is.
 */
public class Act_ChargeWebView extends Act_Market {

	@Override
	protected String getPageURL() {
		return ValueKeeper.ChargeURL;
	}
}
