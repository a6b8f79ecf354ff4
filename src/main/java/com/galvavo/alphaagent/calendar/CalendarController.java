package com.galvavo.alphaagent.calendar;

public class CalendarController {

}
