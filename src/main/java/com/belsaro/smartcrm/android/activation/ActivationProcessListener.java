/*
 * Callbacks that ActivationProcess raises while it activates; onEnd reports the overall outcome
 * after the success or error callbacks have fired.
 */
package com.belsaro.smartcrm.android.activation;

public interface ActivationProcessListener {
	public void onCreateConnectionDone();
	public void onCreateConnectionError();
	public void onCreateConnection();
	public void onActivationCodeError(String errMsg);
	public void onActivationDone(String syncurl, String syncusr, String syncpwd);
	public void onActivationAlreadyActivatedError();
	public void onStart();
	public void onEnd(boolean resOk);
}
