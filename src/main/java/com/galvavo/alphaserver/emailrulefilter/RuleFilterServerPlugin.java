/*
 * Server plugin whose activation stores the database connection instance and registers a new
 * RuleFilter with the email SQL plugin; setup and deactivate do nothing.
 */
package com.galvavo.alphaserver.emailrulefilter;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.email.EMailSQLPlugin;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.libalphasi.IAlphaConstants;

import java.net.Socket;

/**
 * Server plugin that registers a RuleFilter with the email plugin
 * 
 */
public class RuleFilterServerPlugin extends AbstractAlphaServerPlugin implements
		IAlphaConstants, IConstants {

	public static final String TABLE_NAME = "MAILBLACKWHITEFILTER";

	public void setup() {
	} // setup

	public void deactivate() {
	}

	public String getPluginName() {
		return "BlackWhiteFilterPlugin";

	}

	public String getVersion() {
		return "4.0.05.110502";
	}

	/**
	 * Any exception is printed and not rethrown, so an empty string is returned even when the
	 * filter was not registered.
	 */
	public String activate(Socket socket, String commandParam) {
		try {
			dbcon = DBConnection.getInstance();
			EMailSQLPlugin.addFilter(new RuleFilter());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ""; //$NON-NLS-1$
	}
} /* class RuleFilterServerPlugin */
