/*
 * Stand-in for the in-app billing library, which cannot be had here. Made only for a purchase a test
 * completed itself; the app reads nothing from it, so it holds nothing.
 */
package com.anjlab.android.iab.v3;

/**
 * The details of a completed purchase.
 */
public class TransactionDetails {
}
