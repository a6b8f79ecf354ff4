package com.galvavo.alphaagent._main.data;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.L;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi._main.PluginDataset;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.util.Vector;

public class LicenceData extends Vector
{
	public static final int 		LICENCEPOS_USERS = 1;
	public static final int 		UNLIMITET_USERS = 999999999;

	private static LicenceData instance = null;
	
	public final static int COL_FREE = 4;

	private static UserDataset ud = null;
	private				UserData ad = UserData.getInstance();
	private boolean			privateLicence = false;

	private LicenceData()
	{
		super();
		String licenceNo = AlphaAgent.getLicenceNo();
		int ii=0;
		PluginDataset pd;
		while ((pd = MainPane.getPlugin(ii++)) != null)
		{
			int licencePos = pd.getAlphaAgentPlugin().getLicencePos();
			LicenceDataset ld = new LicenceDataset();
			ld.menuViewName = pd.getAlphaAgentPlugin().getMenuViewName();

			if (licenceNo != null && licencePos >= 0 && licencePos < licenceNo.length())
			{
				privateLicence = (licenceNo.charAt(23) % 2) == 1;
				if (privateLicence)
				{
					char licChar2  = licenceNo.charAt(3);
					char licChar4  = licenceNo.charAt(5);
					// these licences are never treated as private
					if (licenceNo.equals("J1RA-60A3-RBR2-6EA1-RA9P") || 
						((licChar2 == '0' || licChar2 == 'A') && 
						(licChar4 == '5' || licChar4=='F')))
						privateLicence = false;
				}
				ld.setMaxNumUsers(licenceUserLimit(licenceNo.charAt(licencePos)));
			}
			else
				ld.setMaxNumUsers(UNLIMITET_USERS);
			ld.setLicencePos(licencePos);
			addElement(ld);
		}
	}

	public static LicenceData getInstance(UserDataset UD)
	{
		ud = UD;
		if (instance == null)
			instance = new LicenceData();
		return(instance);
	}

	public static LicenceData getInstance()
	{
		if (instance == null)
			instance = new LicenceData();
		return(instance);
	}

	public	boolean		isPrivate()
	{
		return(privateLicence);
	}

	public Object getValueAt(int row, int col)
	{
		LicenceDataset ld = (LicenceDataset)elementAt(row);
		switch (col)
		{
			case 0:
				return(new Boolean(ud.hasPluginPermission(ld.getLicencePos())));
			case 1:
				return(ld.menuViewName);
			case 2:
				return(new Integer(ld.getMaxNumUsers()));
			case 3:
				return(new Integer(countActiveUsers(ld.getLicencePos())));
			case COL_FREE:
				return(new Integer(ld.getMaxNumUsers() - countActiveUsers(ld.getLicencePos())));
		}
		return("");
	}

	public void setValueAt(Object value, int row, int col)
	{
		if (col != 0)
			return;
		LicenceDataset ld = (LicenceDataset)elementAt(row);
		ud.setPluginPermission(ld.getLicencePos(), ((Boolean)value).booleanValue());
		ad.update(ud, false);
	}

	// counts the number of active users that have the permission for the indicated plugin
	private int countActiveUsers(int licencePos)
	{
		int num = 0;
		for (int ii=0; ii<ad.size(); ii++)
		{
			UserDataset u = (UserDataset)(ad.udElementAt(ii));
			if (u.fActive && u.hasPluginPermission(licencePos))
				num++;
		}
		return(num);
	}

	private static int licenceUserLimit(char c)
	{
		int maxUsers = 0;
		
		switch (c)
		{
			case '0':
			case 'I': maxUsers = 35; break;
			case '1':
			case 'J': maxUsers = 50; break;
			case '2':
			case 'K': maxUsers = 55; break;
			case '3':
			case 'L': maxUsers = 60; break;
			case '4':
			case 'M': maxUsers = 65; break;
			case '5':
			case 'N': maxUsers = 70; break;
			case '6':
			case 'O': maxUsers = 75; break;
			case '7':
			case 'P': maxUsers = 80; break;
			case '8':
			case 'Q': maxUsers = UNLIMITET_USERS; break;
			case '9':
			case 'R': maxUsers = 0; break;
			case 'A':
			case 'S': maxUsers = 1; break;
			case 'B':
			case 'T': maxUsers = 3; break;
			case 'C':
			case 'U': maxUsers = 5; break;
			case 'D':
			case 'V': maxUsers = 10; break;
			case 'E':
			case 'W': maxUsers = 15; break;
			case 'F':
			case 'X': maxUsers = 20; break;
			case 'G':
			case 'Y': maxUsers = 25; break;
			case 'H':
			case 'Z': maxUsers = 30; break;
		}

		return(maxUsers);
	}

	public int getMaxNumUsers()
	{
		int maxUsers = 0;
		if (AlphaAgent.getLicenceNo() != null)
		{
			maxUsers = licenceUserLimit(AlphaAgent.getLicenceNo().charAt(1));
		}
		else
			maxUsers = UNLIMITET_USERS;

		return(maxUsers);
	}


	public boolean areLicencesOk()
	{
		boolean bOk = true;

		for (int ii=0; ii<this.size(); ii++)
			if (((Integer)getValueAt(ii,COL_FREE)).intValue() < 0)
				bOk = false;

		if (ad.getActiveUsers() > getMaxNumUsers())
			bOk = false;

		return(bOk);
	}

	public String getLicenceText(boolean shortLog)
	{
		String licenceText = "";
		if (AlphaAgent.getLicenceNo() != null)
		{
			if (getInstance().isPrivate())
				licenceText = L.get("LicenceData.LicenceText.Private");
			else	
			{
				if (!shortLog)
				{
				int limit = getInstance().getMaxNumUsers();
				if (limit != UNLIMITET_USERS)
					licenceText = L.get("LicenceData.Licence") + ": " + limit + L.get("LicenceData.LicenceText.Userlicence");
				else
					licenceText = L.get("LicenceData.LicenceText.Unlimited");
				}
			}
		}
		else
		{
			if (shortLog)
				licenceText = L.get("LicenceData.LicenceText.Testversion");
			else
				licenceText = L.get("LicenceData.Licence") + ": " + L.get("LicenceData.LicenceText.Testversion.Long");
		}

		return(licenceText);
	}

}
