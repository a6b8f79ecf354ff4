package com.galvavo.alphaagent._main.data;

import com.galvavo.libalphasi._main.data.AlphaVO;
import com.galvavo.libsi.util.DateTime;

public class AddressVO extends AlphaVO {

	public AddressVO() {
	}

	public String	strLastName = "";
	public String	strFirstName = "";
	public String	strStreet = "";
	public String	strZipcode = "";
	public String	strCity = "";
	public String	strEMail = "";
	public String	strTel = "";
	public String	strMobile = "";
	public DateTime dtBirthday = new DateTime();

	public String getCity() {
		return(strCity);
	}

	public void setCity(String City) {
		strCity = City;
	}
	public String getFirstName() {
		return(strFirstName);
	}
	public void setFirstName(String FirstName) {
		strFirstName = FirstName;
	}
	public String getLastName() {
		return(strLastName);
	}
	public void setLastName(String LastName) {
		strLastName = LastName;
	}
	public String getStreet() {
		return(strStreet);
	}
	public void setStreet(String Street) {
		strStreet = Street;
	}

	public String getZipcode() {
		return(strZipcode);
	}
	public void setZipcode(String Zipcode) {
		strZipcode = Zipcode;
	}
	public String getEMail()        {
		return(strEMail);
	}
	public void setEMail(String eMail) {
		strEMail = eMail;
	}

	public DateTime getBirthday()
	{
		return(dtBirthday);
	}
	
	public void setBirthday(DateTime bday)
	{
		dtBirthday = bday;
	}

	public String getMobile()       {
		return(strMobile);
	}
	public void setMobile(String Mobile) {
		strMobile = Mobile;
	}
	public String getTel()        {
		return(strTel);
	}
	public void setTel(String Tel) {
		strTel = Tel;
	}

}
