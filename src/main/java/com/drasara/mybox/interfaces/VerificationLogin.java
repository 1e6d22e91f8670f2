/*
 * Callback interface that reports, as one boolean, whether a verification succeeded.
 */
package com.drasara.mybox.interfaces;

public interface VerificationLogin {

	public void isVerificationSuccess(boolean isVerified);
	
}
