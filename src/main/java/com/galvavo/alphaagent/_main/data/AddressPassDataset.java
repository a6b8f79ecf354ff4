package com.galvavo.alphaagent._main.data;

import com.galvavo.libsi.util.DateTime;

public class AddressPassDataset extends AddressVO
{
	private long		ownerId;
	private long		creatorId;
	private long		uId;
	private long		groupId;

	public String	strLastName		= "";
	public String	strFirstName	= "";
	private String	title			= "";
	private String	org				= "";
	private String	org2			= "";
	public String	strStreet		= "";
	private String	building		= "";
	public String	strCity			= "";
	public String	strZipcode		= "";
	private String	country			= "";
	public String	strTel			= "";
	private String	fax				= "";
	public String	strMobile		= "";
	public String	strEMail		= "";
	private String	url				= "";
	private String	messengers		= "";
	private String	formOfAddress	= "";
	private String	note			= "";

	private long	category;
	private byte	access			= 0;
	private DateTime		lastModified;


	public byte getAccess()
	{
		return 	access;
	}
	
	public void setAccess(byte access)
	{
		this.access = access;
	}

	public DateTime getLastModified()
	{
		return 	lastModified;
	}
	
	public void setLastModified(DateTime d)
	{
		lastModified = d;
	}

	public long getCreatorId() {
		return (creatorId);
	}
	public void setCreatorId(long id) {				// denotes the Id of the user, who created this resource
		creatorId = id;
	}

	@Override
	public long getUId()       {
		return (uId);
	}
	@Override
	public void setUId(long uid) {
		uId = uid;
	}

	public long getOwnerId() {
		return (ownerId);
	}
	public void setOwnerId(long id) {				// denotes the Id of the user, who owns this resource
		ownerId = id;
	}

	@Override
	public long getGroupId() {
		return (groupId);
	}
	@Override
	public void setGroupId(long id) {				// denotes the id of the group this resource belongs to
		groupId = id;
	}

	public long getCategory() {
		return (category);
	}				
	public void setCategory(long category) {
		this.category = category;
	}

	public String getBuilding() {
		return (building);
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	@Override
	public String getCity() {
		return (strCity);
	}


	@Override
	public void setCity(String City) {
		strCity = City;
	}

	public String getCountry() {
		return (country);
	}


	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getEMail() {
		return (strEMail);
	}

	public String getNameEMail() {
		String nameEMail="";
		if (strEMail.length() == 0)
			return "";
		if (strFirstName.length() > 0)
			nameEMail += (strFirstName + " ");
		if (strLastName.length() > 0)
			nameEMail += (strLastName + " ");
		nameEMail += ("<" + strEMail + ">");
		return (nameEMail);
	}
	public String getSortableNameEMail() {
		String nameEMail="";
		if (strEMail.length() == 0)
			return "";
		if (strLastName.length() > 0)
			nameEMail += (strLastName );
		if (strFirstName.length() > 0) {
			if (nameEMail.length() > 0)
				nameEMail += ", ";
			nameEMail += (strFirstName + " ");
		}
		nameEMail += ("<" + strEMail + ">");
		return (nameEMail);
	}

	@Override
	public void setEMail(String eMail) {
		this.strEMail = eMail;
	}

	public String getFax() {
		return (fax);
	}


	public void setFax(String Fax) {
		fax = Fax;
	}

	@Override
	public String getFirstName() {
		return (strFirstName);
	}


	@Override
	public void setFirstName(String FirstName) {
		strFirstName = FirstName;
	}

	public String getFormOfAddress() {
		return (formOfAddress);
	}


	public void setFormOfAddress(String FormOfAddress) {
		formOfAddress = FormOfAddress;
	}

	@Override
	public String getLastName() {
		return (strLastName);
	}


	@Override
	public void setLastName(String LastName) {
		strLastName = LastName;
	}

	@Override
	public String getMobile() {
		return (strMobile);
	}


	@Override
	public void setMobile(String Mobile) {
		strMobile = Mobile;
	}

	public String getNote() {
		return (note);
	}


	public void setNote(String note) {
		this.note = note;
	}

	public String getOrg() {
		return (org);
	}


	public void setOrg(String org) {
		this.org = org;
	}

	public String getOrg2() {
		return (org2);
	}


	public void setOrg2(String org2) {
		this.org2 = org2;
	}

	@Override
	public String getStreet() {
		return (strStreet);
	}


	@Override
	public void setStreet(String Street) {
		strStreet = Street;
	}

	@Override
	public String getTel() {
		return (strTel);
	}


	@Override
	public void setTel(String Tel) {
		strTel = Tel;
	}

	public String getTitle() {
		return (title);
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public String getURL() {
		return (url);
	}


	public void setURL(String url) {
		this.url = url;
	}

	public String getMessengers() {
		return (messengers);
	}

	public void setMessengers(String messengers) {
		this.messengers = messengers;
	}


	@Override
	public String getZipcode() {
		return (strZipcode);
	}


	@Override
	public void setZipcode(String Zipcode) {
		strZipcode = Zipcode;
	}

}
