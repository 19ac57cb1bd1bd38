/*
 * Supplies the English or French text for the crash-report mail subject and header; each text
 * holds a -appName- placeholder that callers replace. A lazily created singleton picks the
 * language from the default locale and keeps both tables in memory. setLanguage can switch the
 * language later.
 */
package com.ralvavan.utils.debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFLocalizedStrings {

public static final String FR = "FR";
	
	public static final String EN = "EN";
	
	private static AFLocalizedStrings _instance;
	
	public static final String debugtools_mail_subject ="debugtools_mail_subject";
	
	public static final String debugtools_mail_header = "debugtools_mail_header";
	
	private String _currentLanguage;

	private Map<String, String> _resourcesEN;
	private Map<String, String> _resourcesFR;

	
	public static synchronized AFLocalizedStrings getInstance() {
		
		if (_instance == null) {
			_instance = new AFLocalizedStrings();
		}

		return _instance;
	}

	private AFLocalizedStrings() {
		
		// Locale.equals compares language, country and variant, so only exactly French or French
		// (France) selects FR; fr_CA, for example, falls through to EN.
		if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)){
			this._currentLanguage = FR;
		}
		else{
			this._currentLanguage = EN;	
		}
		
		this.initialize();
	}
	
	private void initialize(){
		_resourcesFR = new HashMap<String, String>();
		_resourcesFR.put(debugtools_mail_subject, "Rapport d'Erreur, -appName- Android");
		_resourcesFR.put(debugtools_mail_header, "Une erreur est survenue lors de votre derni\u00e8re utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");

		_resourcesEN = new HashMap<String, String>();
		_resourcesEN.put(debugtools_mail_subject, "Error Report, -appName- Android");
		_resourcesEN.put(debugtools_mail_header, "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");

	}
	
	
	/**
	 * get the name of a key in resources file
	 * @param rscKey String
	 * @return the String associated to key in the resources file
	 */
	public String getString(String rscKey){
		// Returns null for a key that is not in the table.
		if(_currentLanguage.equals(FR)){
			return _resourcesFR.get(rscKey);
		}
		else if (_currentLanguage.equals(EN)){
			return _resourcesEN.get(rscKey);	
		}
		else{
			return "";
		}
	}
	
	
	/**
	 * set the language via the resource Manager
	 * @param language
	 */
	public boolean setLanguage(String language){
		boolean isLanguageValid = true;
		// Only the exact upper-case codes are accepted; "fr" returns false and leaves the language
		// unchanged.
		if(language != null && (language.equals(FR) || language.equals(EN))){
			_currentLanguage = language;
		}
		else{
			isLanguageValid = false;
		}
		return isLanguageValid;
	}
	
	

}
