package com.galvavo.alphaagent._main.data;

public class LicenceDataset
{
	String	menuViewName;
	private	int	maxNumUsers;
	private	int	licencePos;

	public int getLicencePos()
	{
		return(licencePos);
	}

	public void setLicencePos(int licencePos)
	{
		this.licencePos = licencePos;
	}


	public int getMaxNumUsers()
	{
		return(maxNumUsers);
	}

	public void	setMaxNumUsers(int maxNumUsers)
	{
		this.maxNumUsers = maxNumUsers;
	}

}
