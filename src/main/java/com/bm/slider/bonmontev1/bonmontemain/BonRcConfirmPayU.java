package com.bm.slider.bonmontev1.bonmontemain;

import android.os.Bundle;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;

/**
 * Shows one recharge order from the URL extra "param1key=…&…&param13key=…", whose values are
 * cashback, success, OperatorMessage, OrderId, customer_no, OperatorName, amount,
 * BonWalletBalance, OperatorLogo, TransactionInfo, OperatorInfo, OperatorStatus, storename.
 */
public class BonRcConfirmPayU extends homeParent {

	/** Parameter numbers shown, with their views and labels. */
	private static final int[] PARAMS = { 4, 5, 6, 7, 12, 3, 8 };
	private static final int[] VIEWS = { R.id.confirmOrderId, R.id.confirmNumber, R.id.confirmOperator,
			R.id.confirmAmount, R.id.confirmStatus, R.id.confirmMessage, R.id.confirmWallet };
	private static final String[] LABELS = { "Order Id: ", "Number: ", "Operator: ", "Amount: ",
			"Status: ", "", "Bonus wallet balance: " };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bon_rc_confirm);

		String url = getIntent().getStringExtra("URL");
		if (url == null) {
			url = "";
		}
		for (int i = 0; i < PARAMS.length; i++) {
			((TextView) findViewById(VIEWS[i])).setText(LABELS[i] + param(url, PARAMS[i]));
		}
	}

	/**
	 * The value of paramNkey: the text up to "&param(N+1)key=". Values are not encoded, so they
	 * may themselves hold '&' or '='.
	 */
	static String param(String url, int n) {
		String key = "param" + n + "key=";
		int start = url.startsWith(key) ? 0 : url.indexOf("&" + key);
		if (start < 0) {
			return "";
		}
		start = url.indexOf(key, start) + key.length();
		int end = url.indexOf("&param" + (n + 1) + "key=", start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}
}
