/*
 * Wraps a required error element under a response root and exposes its message and its status as
 * an int.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "response")
public class ErrorResponse {

	@Element(name = "error")
	private Error error;

	public String getMessage() {
		return error.getMessage();
	}

	public int getStatus() {

		// Stays -1 when the status is absent or is not a number.
		int status = -1;

		try {
			status = Integer.parseInt(error.getStatus());
		} catch (Exception e) {

		}

		return status;
	}
}
