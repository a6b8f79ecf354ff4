package com.galvavo.alphaserver.property;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libsi.xml.Util;

import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Serves the property requests. The system properties (user 0) go to the client with the prefix "0-", as
 * PropertyData.getSystemProperty looks them up; values stay URL-encoded as the client sent them.
 */
public class PropertySQLPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IConstants {

	public String getVersion() {
		return VERSIONNO;
	}

	public String getPluginName() {
		return "PropertySQLPlugin";
	}

	public String activate(Socket socket, String request) {
		setPId(Util.getParam(request, "pid"));
		String action = Util.getParam(request, "action");
		PropertyStore ps = PropertyStore.getInstance();
		if (action.equals("read")) {
			String plugin = Util.getParam(request, "plugin");
			return generateOkResponse(ps.getProperties(0L, plugin, "0-") + ps.getProperties(thread.getUserId(), plugin, ""));
		} else if (action.equals("set")) {
			String plugin = Util.getVTagValue(request, "PLUGIN");
			String key = Util.getVTagValue(request, "PKEY");
			long userId = thread.getUserId(); // a user sets his own properties (the client's USERID names him too)
			if (key.startsWith("0-")) {
				if ((permission(userId) & PermissionConstants.PFLAG_DEFAULT_CAT_SET) == 0) {
					return generateErrResponse("Unknown Error: not permitted");
				}
				key = key.substring(2);
				userId = 0;
			}
			ps.setProperty(userId, plugin.length() > 0 ? plugin : Util.getParam(request, "plugin"), key,
					Util.getVTagValue(request, "PVALUE"));
			return generateOkResponse("");
		}
		throw new ServerException("Unknown value for parameter action: '" + action + "'");
	}

	public void deactivate() {
	}

	/** The PERMISSION flags of a user, which RegisterCategories checks before it sets a system property. */
	private long permission(long userId) {
		try {
			SqlSelect select = new SqlSelect(getConnection(), "USERS", thread.getClient());
			select.addAndWhere("UID", "=", userId);
			select.execute();
			ResultSet rs = select.getResultSet();
			return rs.next() ? rs.getLong("PERMISSION") : 0;
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/** Creates the property table, which every other plug-in's setup uses. */
	public void setup() {
		PropertyStore.getInstance().setup();
	}
}
