/*
 * Holds one activation code's record as sent by the activation server and parsed by Gson inside
 * ActivationResponseModel. ActivationProcess reads only the status, the reactivation flag and the
 * three sync fields. The status and the flag decide whether the code may be activated, and the
 * sync URL, user and password are handed to the listener's onActivationDone. The remaining fields
 * are carried as plain data through getters, setters and toString.
 */
package com.belsaro.smartcrm.android.activation;

class ActivationUserModel {
	
	/**
	 * ActivationProcess tests activationstatus with greater than INACTIVE, so ACTIVE or any higher
	 * status counts as already used and then depends on canreactivate. Example: status 1 with
	 * canreactivate 0 leads to onActivationAlreadyActivatedError, while status 0 activates
	 * whatever canreactivate holds.
	 */
	public static int ACTIVATION_STATUS_INACTIVE = 0;	// Stato INACTIVE: il codice può essere usato
	public static int ACTIVATION_STATUS_ACTIVE = 1; // Stato ACTIVE: il codice non può essere più usato
	
	/**
	 * Field names are all lowercase because Gson matches JSON keys to field names by default;
	 * renaming a field stops that key from being read.
	 */
	private String 	activationcode;
	private String 	activationdescription;
	private String 	appname;
	private int 	activationstatus;
	/**
	 * Kept as the raw string received from the server; nothing in this class parses it.
	 */
	private String 	lastactivationdatetime;
	private String 	customername;
	private String 	customerdescription;
	private int 	canreactivate;				// Se > 0 il codice può essere riattivato anche se non è nello stato ACTIVATION_STATUS_INACTIVE
	/**
	 * The sync user, password and URL are passed to onActivationDone exactly as received, once the
	 * SET_ACTIVATED request has been sent.
	 */
	private String 	syncuser;
	private String 	syncpwd;
	private String 	syncurl;
	
	public ActivationUserModel(String activationcode,
			String activationdescription, String appname,  int activationstatus,
			String lastactivationdatetime, String customername, String customerdescription, int canreactivate, 
			String syncuser, String syncpwd, String syncurl) {
		this.activationcode = activationcode;
		this.activationdescription = activationdescription;
		this.appname = appname;
		this.activationstatus = activationstatus;
		this.lastactivationdatetime = lastactivationdatetime;
		this.customername = customername;
		this.customerdescription = customerdescription;
		this.canreactivate = canreactivate;
		this.syncuser = syncuser;
		this.syncpwd = syncpwd;
		this.syncurl = syncurl;
	}

	public String getActivationcode() {
		return activationcode;
	}

	public void setActivationcode(String activationcode) {
		this.activationcode = activationcode;
	}

	public String getActivationdescription() {
		return activationdescription;
	}

	public void setActivationdescription(String activationdescription) {
		this.activationdescription = activationdescription;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public int getActivationstatus() {
		return activationstatus;
	}

	public void setActivationstatus(int activationstatus) {
		this.activationstatus = activationstatus;
	}

	public String getLastactivationdatetime() {
		return lastactivationdatetime;
	}

	public void setLastactivationdatetime(String lastactivationdatetime) {
		this.lastactivationdatetime = lastactivationdatetime;
	}

	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getCustomerdescription() {
		return customerdescription;
	}

	public void setCustomerdescription(String customerdescription) {
		this.customerdescription = customerdescription;
	}
	
	public int getCanreactivate() {
		return canreactivate;
	}

	public void setCanreactivate(int canreactivate) {
		this.canreactivate = canreactivate;
	}

	public String getSyncuser() {
		return syncuser;
	}

	public void setSyncuser(String syncuser) {
		this.syncuser = syncuser;
	}

	public String getSyncpwd() {
		return syncpwd;
	}

	public void setSyncpwd(String syncpwd) {
		this.syncpwd = syncpwd;
	}

	public String getSyncurl() {
		return syncurl;
	}

	public void setSyncurl(String syncurl) {
		this.syncurl = syncurl;
	}

	@Override
	public String toString() {
		return "ActivationUserModel [activationcode=" + activationcode + ", activationdescription=" + activationdescription
				+ ", appname=" + appname + ", activationstatus=" + activationstatus + ", lastactivationdatetime=" + lastactivationdatetime
				+ ", customername=" + customername + ", customerdescription=" + customerdescription 
				+ ", canreactivate=" + canreactivate + ", syncuser=" + syncuser + ", syncpwd=" + syncpwd + ", syncurl=" + syncurl +"]";
	}

}
