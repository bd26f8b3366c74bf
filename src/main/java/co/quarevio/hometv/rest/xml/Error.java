/*
 * Reads the error element of a failed reply: an optional message child and a status attribute,
 * which Simple XML passes in through the constructor.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

class Error {

	@Element(name = "message", required = false)
	public String message;

	@Attribute(name = "status", required = false)
	public String status;

	Error(@Attribute(name = "status", required = false) String status) {
		this.status = status;
	}

	public String getMessage() {
		// Gives an empty string when no message element was present.
		return message != null ? message : "";
	}

	public String getStatus() {
		return status;
	}

}
