/*
 * Integer action codes for the socket link. As interface fields they are implicitly final
 * constants, and the values -1 and 1 through 8 each appear once, leaving 0 unused.
 */
package io.ixdenor.pc.cashdesk.model.socket4server;

public interface MixunSocketAction {

	public static int ACTION_SOCKET_END = -1;

	public static int ACTION_HEART_SERVER2CLIENT = 1;
	public static int ACTION_HEART_CLIENT2SERVER = 2;

	public static int ACTION_MESSAGE_LOGIN = 3;
	public static int ACTION_MESSAGE_LOGOUT = 4;

	public static int ACTION_FILE_LOGIN = 5;
	public static int ACTION_FILE_LOGOUT = 6;

	public static int ACTION_FILE_FROM_SERVER = 7;
	public static int ACTION_FILE_FROM_CLIENT = 8;

}
