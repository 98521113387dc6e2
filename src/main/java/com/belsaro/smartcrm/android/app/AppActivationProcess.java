package com.belsaro.smartcrm.android.app;

import com.belsaro.smartcrm.android.activation.ActivationProcess;
import com.belsaro.smartcrm.android.activation.ActivationProcessListener;

/**
 * Gestore singleton del processo di attivazione
 */
public class AppActivationProcess {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static AppActivationProcess me = null;
	private ActivationProcessListener mListener = null;

	public static AppActivationProcess getInstance() {
		if (me==null) me = new AppActivationProcess();
		return me;
	}

	private AppActivationProcess () { }

	/**
	 * Setta il listener che riceve gli eventi legati all'attivazione.<br/>
	 * <b>Chiamare questo metodo prima di activate per ricevere ogni evento.</b>
	 * @param listener listener degli eventi di attivazione
	 */
	public void setActivationProcessListener(ActivationProcessListener listener) {
		mListener = listener; 
	}

	/**
	 * Crea l'istanza del processo di attivazione e effettua l'attivazione
	 * @param activationCode codice di attivazione
	 */
	public void activate(String activationCode) {
		// Each call uses a new ActivationProcess with the listener current at call time. Setting
		// another listener afterwards does not redirect an activation already started.
		ActivationProcess sp = new ActivationProcess();
		sp.setActivationProcessListener(mListener);
		sp.activate(activationCode);
	}

	/**
	 * Same as activate(code), but uses sync credentials and a domain.
	 */
	public void activate(String syncusr,String syncpwd,String syncDomain) {
		ActivationProcess sp = new ActivationProcess();
		sp.setActivationProcessListener(mListener);
		sp.activate(syncusr, syncpwd, syncDomain);
	}

}
