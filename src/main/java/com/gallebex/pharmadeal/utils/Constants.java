/*
 * Compile-time String constants; Java copies them into every class that reads them, so changing
 * one means rebuilding those classes.
 */
package com.gallebex.pharmadeal.utils;

public class Constants {

	// Messages of the PharmaDealException thrown when a server response can't be parsed
	public static final String PARSEDISPMSG = "Unable to read the server response. Please try again later.";
	public static final String PARSEDETMSG = "The server response is not valid JSON.";
}
