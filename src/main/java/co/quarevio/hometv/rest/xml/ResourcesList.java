/*
 * Wraps a resources list of resource entries from a module element and looks up entries by name.
 * Values that need a session get their {session_id} and {access_token} placeholders filled from
 * AppData.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.AppData;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class ResourcesList {

	ResourcesList(
			@ElementList(entry = "resource", inline = false, name = "resources") List<resource> res) {
		resources = res;
	}

	@ElementList(entry = "resource", inline = false, name = "resources")
	public List<resource> resources;

	/**
	 * Returns the first matching interval, or 0 when no entry has that name.
	 */
	public int getRefreshIntervalFor(String name) {
		for (resource res : resources) {
			if (name.equals(res.resourceName)) {
				return res.getRefreshInterval();
			}
		}
		return 0;
	}

	public String getValueByName(String name) {
		String value = "";
		// The loop does not stop at a match, so with duplicate names the last entry wins. Returns
		// "" when nothing matches.
		for (resource res : resources) {
			if (name.equals(res.resourceName)) {
				value = res.resourceValue;
				if (res.isSessionRequired()) {
					value = value
							.replace("{session_id}", AppData.sessionId).replace(
									"{access_token}", AppData.accessToken);
				}
			}
		}
		return value;
	}

	/**
	 * Returns the first match's flag, or false when no entry has that name.
	 */
	public boolean isSessionRequiredFor(String name) {
		for (resource res : resources) {
			if (name.equals(res.resourceName)) {
				return res.isSessionRequired();
			}
		}
		return false;
	}

}
