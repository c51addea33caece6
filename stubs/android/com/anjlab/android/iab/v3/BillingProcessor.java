/*
 * Stand-in for the in-app billing library, which cannot be had here. There is no store: purchase()
 * reaches none and reports BILLING_UNAVAILABLE, billing never gets initialized, and no key is
 * checked. A purchase completes only when a test itself delivers a purchase result to the activity:
 * RESULT_OK under PURCHASE_REQUEST_CODE, with the product's id in the EXTRA_PRODUCT_ID extra.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Buys products for the app and tells its handler how that went.
 */
public class BillingProcessor {

	/** Hears the outcome of purchases. */
	public interface IBillingHandler {

		void onProductPurchased(String productId, TransactionDetails details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	/** The request code a purchase result comes back under. */
	public static final int PURCHASE_REQUEST_CODE = 32459;

	/** The purchase result's extra naming the product bought. */
	public static final String EXTRA_PRODUCT_ID = "productId";

	/** The error code of a purchase when there is no store to buy from. */
	public static final int BILLING_UNAVAILABLE = 3;

	private IBillingHandler mHandler;

	public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		mHandler = handler;
	}

	/** Reaches no store: reports BILLING_UNAVAILABLE and buys nothing. */
	public void purchase(Activity activity, String productId) {
		mHandler.onBillingError(BILLING_UNAVAILABLE, null);
	}

	/**
	 * Answers whether the result is a purchase result; a RESULT_OK one naming a product completes
	 * that purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST_CODE) {
			return false;
		}
		// The library reads and verifies the purchase data and signature extras; this stub needs
		// only the product id extra.
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_PRODUCT_ID)) {
			mHandler.onProductPurchased(data.getStringExtra(EXTRA_PRODUCT_ID), new TransactionDetails());
		}
		return true;
	}

	/** Lets go of the handler; the processor is not used after this. */
	public void release() {
		mHandler = null;
	}
}
