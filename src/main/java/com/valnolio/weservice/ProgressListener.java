/*
 * Reports transfer progress; LGOMRegistration maps values of 100 or more to 95.
 */
package com.valnolio.weservice;

public interface ProgressListener {
	 void transferred(long num);
}
