package com.galvavo.alphaserver.email;

import com.galvavo.lib.sql.SqlSelect;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The e-mail accounts of the users, read from MAILCONFIGS once and kept: every call returns the same account
 * objects, which keep their last fetch time.
 */
public class EMailAccountData {
	private static final Logger log = Logger.getLogger(EMailAccountData.class.getName());
	private static EMailAccountData instance;

	private final EMailSQLPlugin plugin;
	private final Map<Long, Vector<EMailAccountDataset>> accounts = new Hashtable<Long, Vector<EMailAccountDataset>>();

	private EMailAccountData(EMailSQLPlugin plugin) {
		this.plugin = plugin;
	}

	/** Makes the instance (at the e-mail plug-in's setup). */
	public static synchronized EMailAccountData getInstance(EMailSQLPlugin plugin) {
		if (instance == null) {
			instance = new EMailAccountData(plugin);
		}
		return instance;
	}

	public static synchronized EMailAccountData getInstance() {
		return instance;
	}

	/** The accounts of a user that are not deleted. */
	public synchronized Vector getMailAccounts(long userId) {
		Vector<EMailAccountDataset> userAccounts = accounts.get(Long.valueOf(userId));
		if (userAccounts == null) {
			userAccounts = new Vector<EMailAccountDataset>();
			accounts.put(Long.valueOf(userId), userAccounts);
			refresh(userId);
		}
		return userAccounts;
	}

	/** Reads a user's accounts again after a change: known accounts are updated in place. */
	public synchronized void refresh(long userId) {
		Vector<EMailAccountDataset> userAccounts = accounts.get(Long.valueOf(userId));
		if (userAccounts == null) {
			return;
		}
		Vector<EMailAccountDataset> read = new Vector<EMailAccountDataset>();
		try {
			SqlSelect select = new SqlSelect(plugin.getConnection(), "MAILCONFIGS", 1);
			select.addAndWhere("USERID", "=", userId);
			select.addAndWhere("DELETED", "=", "false");
			select.addOrderAsc("UID");
			select.execute();
			ResultSet rs = select.getResultSet();
			while (rs.next()) {
				EMailAccountDataset known = null;
				for (EMailAccountDataset account : userAccounts) {
					if (account.getUId() == rs.getLong("UID")) {
						known = account;
					}
				}
				if (known != null) {
					known.set(rs);
					read.add(known);
				} else {
					read.add(new EMailAccountDataset(rs));
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Reading the accounts of user " + userId, e);
			return;
		}
		userAccounts.clear();
		userAccounts.addAll(read);
	}
}
