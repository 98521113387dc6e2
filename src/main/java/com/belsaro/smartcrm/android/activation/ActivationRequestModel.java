/*
 * Request body that Gson turns into JSON for the activation server, pairing a command code with
 * the activation code the user typed.
 */
package com.belsaro.smartcrm.android.activation;

class ActivationRequestModel {
		
	private static final long serialVersionUID = 18590029848L;
	
	/**
	 * GET_USER asks for the code's sync data without using up the code; SET_ACTIVATED marks the
	 * code as used and returns no data.
	 */
	public final static int ACTIVATION_COMMAND_GET_USER = 1000;
	public final static int ACTIVATION_COMMAND_SET_ACTIVATED = 1001;
	
	private int commandCode;
	private String activationCode;

	public ActivationRequestModel(int commandCode, String activationCode) {
		super();
		this.commandCode = commandCode;
		this.activationCode = activationCode;
	}

	public int getCommandCode() {
		return commandCode;
	}

	public String getActivationCode() {
		return activationCode;
	}
	
	@Override
	public String toString() {
		return "ActivationRequest [commandCode=" + commandCode + ", activationCode=" + activationCode + "]";
	}

}
