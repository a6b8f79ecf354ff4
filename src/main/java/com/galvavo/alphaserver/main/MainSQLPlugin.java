/*
 * Accepts only action=checkpoint after recording the request's pid, runs CHECKPOINT through a new
 * statement on the plug-in's connection and replies with an empty ok response; any other action
 * throws ServerException.
 */
package com.galvavo.alphaserver.main;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.xml.Util;

import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Serves the main requests: checkpoint writes the database's state to its files.
 */
public class MainSQLPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IConstants {

	public String getVersion() {
		return VERSIONNO;
	}

	public String getPluginName() {
		return "MainSQLPlugin";
	}

	public String activate(Socket socket, String request) {
		setPId(Util.getParam(request, "pid"));
		String action = Util.getParam(request, "action");
		if (!action.equals("checkpoint")) {
			throw new ServerException("Unknown value for parameter action: '" + action + "'");
		}
		try {
			Statement statement = getConnection().getJdbcConnection().createStatement();
			statement.execute("CHECKPOINT");
			statement.close();
			return generateOkResponse("");
		} catch (SQLException e) {
			// On an SQL error the connection is reset first, and double quotes in the message
			// become single quotes before it goes into the error response.
			resetConnection();
			return generateErrResponse("SQL Error: " + e.getMessage().replace('"', '\''));
		}
	}

	public void deactivate() {
	}

	public void setup() {
	}
}
