/*
 * Maps numeric playback error codes to ErrorDescription objects. The static block first assigns
 * every code and then fills a LinkedHashMap keyed by those values, so the assignments must come
 * before the map is built. getDescription returns null for any code not in the map.
 */
package co.quarevio.hometv.player;

import java.util.LinkedHashMap;

public class PlaybackError {

	/**
	 * These are non-final statics, so reassigning one after class load leaves the map keyed by the
	 * old value.
	 */
	public static int OK;
	public static int UNKNOWN_ERROR;
	public static int PERMISSION_DENIED;
	public static int WOULD_BLOCK;
	public static int NO_INIT;
	public static int INVALID_OPERATION;
	public static int NET_UNREACH;
	public static int NET_SHUTDOWN;
	public static int TIMED_OUT;
	public static int ERROR_UNKNOWN_HOST;
	public static int ERROR_CANNOT_CONNECT;
	public static int ERROR_IO;
	public static int ERROR_CONNECTION_LOST;
	public static int ERROR_MALFORMED;
	public static int ERROR_UNSUPPORTED;
	public static int ERROR_DEBUGGER_DETECTED;

	public static int MEDIA_ERROR_UNKNOWN;
	public static int MEDIA_ERROR_SERVER_DIED;
	public static int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;

	private static LinkedHashMap<Integer, ErrorDescription> sErrors;

	static {
		OK = 0;
		// As an int, 0x80000000 is Integer.MIN_VALUE (-2147483648).
		UNKNOWN_ERROR = 0x80000000;
		PERMISSION_DENIED = -1;
		WOULD_BLOCK = -11;
		NO_INIT = -19;
		INVALID_OPERATION = -38;
		NET_UNREACH = -101;
		NET_SHUTDOWN = -108;
		TIMED_OUT = -110;
		ERROR_UNKNOWN_HOST = -1002;
		ERROR_CANNOT_CONNECT = -1003;
		ERROR_IO = -1004;
		ERROR_CONNECTION_LOST = -1005;
		ERROR_MALFORMED = -1007;
		ERROR_UNSUPPORTED = -1010;
		ERROR_DEBUGGER_DETECTED = -13000;

		// These codes are positive, so they never collide with the negative codes above or with OK
		// (0).
		MEDIA_ERROR_UNKNOWN = 1;
		MEDIA_ERROR_SERVER_DIED = 100;
		MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

		// An anonymous subclass fills the map in its instance initializer, and iteration follows
		// the order of the put calls. Two entries share the text "Unknown error" but have distinct
		// keys (0x80000000 and 1).
		sErrors = new LinkedHashMap<Integer, ErrorDescription>() {
			{
				put(OK, new ErrorDescription("Operation was successful"));
				put(UNKNOWN_ERROR, new ErrorDescription("Unknown error"));
				put(PERMISSION_DENIED, new ErrorDescription("Operation not permitted"));
				put(WOULD_BLOCK, new ErrorDescription("Operation would block"));
				put(NO_INIT, new ErrorDescription("Not initialized"));
				put(INVALID_OPERATION, new ErrorDescription("Function is not available or not implemented"));
				put(NET_UNREACH, new ErrorDescription("Host is unreachable"));
				put(NET_SHUTDOWN, new ErrorDescription("Host is shutdown"));
				put(TIMED_OUT, new ErrorDescription("Connection timed out"));
				put(ERROR_UNKNOWN_HOST, new ErrorDescription("Unknown host (usually a DNS error)"));
				put(ERROR_CANNOT_CONNECT, new ErrorDescription("Media Player cannot connect to a server"));
				put(ERROR_IO, new ErrorDescription("IO error"));
				put(ERROR_CONNECTION_LOST, new ErrorDescription("The connection to the server was disconnected"));
				put(ERROR_MALFORMED, new ErrorDescription("Malformed contents"));
				put(ERROR_UNSUPPORTED, new ErrorDescription("Unsupported content or function"));
				put(ERROR_DEBUGGER_DETECTED, new ErrorDescription("Debugger detected"));

				put(MEDIA_ERROR_UNKNOWN, new ErrorDescription("Unknown error"));
				put(MEDIA_ERROR_SERVER_DIED, new ErrorDescription("Server died"));
				put(MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, new ErrorDescription("Problem with progressive playback"));
			}
		};
	}

	/**
	 * The int is autoboxed for the lookup. For example, -1004 yields the "IO error" description
	 * and 42 yields null.
	 */
	public static ErrorDescription getDescription(int errorCode) {
		return sErrors.get(errorCode);
	}

}
