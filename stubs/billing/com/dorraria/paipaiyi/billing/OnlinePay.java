package com.dorraria.paipaiyi.billing;

/**
 * Stand-in for the online payment (billing) service, which can't be had here. It takes no money
 * and always answers unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
public class OnlinePay {
	private static boolean paid = false;

	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/**
	 * Pays the amount (in yuan) online; true when the payment went through.
	 */
	public static boolean pay(String amount) {
		return paid;
	}
}
