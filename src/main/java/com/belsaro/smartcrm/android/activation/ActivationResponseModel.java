/*
 * Reply from the activation server, built by Gson from the JSON body: a return code plus, when the
 * code is found, the user record that holds the sync credentials.
 */
package com.belsaro.smartcrm.android.activation;

class ActivationResponseModel {

	private static final long serialVersionUID = 19494029848L;

	public final static int RET_CODE_ACTIVATION_CODE_FOUND = 100;						// Il codice di attivazione è stato trovato
	public final static int RET_CODE_ACTIVATION_CODE_ACTIVATED = 101;					// Il codice di attivazione impostato come ATTIVO
	
	/**
	 * ActivationProcess treats any retCode other than these two as a found code and reads
	 * activationUser, so a reply without retCode, which leaves 0, also takes that path.
	 */
	public final static int RET_CODE_ERR_ACTIVATION_CODE_INVALID_REQUEST = 1001;		// Richiesta di attivazione non valida
	public final static int RET_CODE_ERR_ACTIVATION_CODE_NOT_FOUND = 1002;				// Codice di attivazione non trovato
	
	private int retCode = 0;
	private ActivationUserModel activationUser = null;
	
	/**
	 * Gson creates the instance through this constructor, so JSON keys that are absent keep the
	 * defaults retCode 0 and activationUser null.
	 */
	public ActivationResponseModel() {
		super();
	}

	public ActivationResponseModel(int retCode, ActivationUserModel activationUser) {
		super();
		this.retCode = retCode;
		this.activationUser = activationUser;
	}

	public int getRetCode() {
		return retCode;
	}

	public ActivationUserModel getActivationUser() {
		return activationUser;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setActivationUser(ActivationUserModel activationUser) {
		this.activationUser = activationUser;
	}

	@Override
	public String toString() {
		return "ActivationResponse [retCode=" + retCode + ", activationUser=" + activationUser + "]";
	}

}
