/*
 * Screen rectangle of an appointment together with its id; the constructor takes left, top, right,
 * bottom in that order.
 */
package com.galvavo.libalphasi.calendar;

public class PosAppointment
{
	public int left;
	public int right;
	public int top;
	public int bottom;
	public long lAppointmentId;
	public PosAppointment(long lAppointmentId, int left, int top, int right, int bottom)
	{
		this.lAppointmentId=lAppointmentId;
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
	}
}
