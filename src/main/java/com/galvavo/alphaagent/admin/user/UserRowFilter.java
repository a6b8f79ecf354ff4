package com.galvavo.alphaagent.admin.user;

import com.galvavo.lib.swing.TableStringRowFilter;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.UserData;

import javax.swing.RowFilter;

/**
 * Stellt einen RowFilter zur Verfügung.
 *	 <br>Attribute: 'filterText', 'showDeactivated'
 *	 <br>Methoden:
 *		<br>'UserRowFilter'(2), 'include'
 */public class UserRowFilter extends TableStringRowFilter {
	private static String filterText = null;
	private boolean showDeactivated;
	
	/**
	 * Konstruktor.
	 */
	public UserRowFilter(boolean showDeactivated) {
		this(filterText, showDeactivated);
	} // UserRowFilter(boolean showDeactivated).

	/**
	 * Konstruktor.
	 * @param filterText
	 * @param showDeactivated
	 */
	public UserRowFilter(String filterText, boolean showDeactivated) {
		super(filterText);
		UserRowFilter.filterText = filterText;
		this.showDeactivated = showDeactivated;
	} // UserRowFilter(String, boolean).
	
	public boolean include(RowFilter.Entry rE) {

		if (CurUser.getUserId() > 1) {
			String curParentName = UserData.getInstance().getAdminString(
					CurUser.getUserId());
			String curUserName = "" + CurUser.getUserId();
			if (!((String) rE.getValue(2)).equals(curParentName) && 
					!((String) rE.getValue(1)).equals(curUserName))
				return false;
		}
		Boolean isActive;
		if (!showDeactivated && !(isActive = (Boolean)rE.getValue(0)))
			return false;
		return super.include(rE);
	} // include(RowFilter.Entry rE).
	
} // class UserRowFilter.
