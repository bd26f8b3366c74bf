/*
 * A list of name and value variables with lookup by name and placeholder substitution in URLs.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.AppData;

import java.util.ArrayList;

public class VariablesList extends ArrayList<variable>{
	
	/**
	 * Returns the first match's value, or "" when no variable has that name.
	 */
	public  String getValueByName(String name) {
		for (variable res : this) {
			if (name.equals(res.variableName)) {

				return res.variableValue;
			}
		}
		return "";
	}

	
	/**
	 * A null url returns null. Otherwise each variable name is replaced by its value in list
	 * order, then {language} and {application_id} are filled in. Variables whose name or value is
	 * null are skipped.
	 */
	public String parseUrl(String url) {
		if(url==null) return null;
		for (variable res : this) {
			if (res.variableValue != null && res.variableName != null) {
				url = url.replace(res.variableName, res.variableValue);
			}
		}
		url = url.replace("{language}", AppData.defaultLanguage);
		url = url.replace("{application_id}", "YOUR_APPLICATION_ID");
		return url;
	}

}
