package com.galvavo.alphaagent.email;

public class Rule {

	public static final int RULE_CONTAINS = 1; 


	public static final int PLACE_FROM = 1; 


	public static final int PLACE_SUBJECT = 2; 

	public static final int PLACE_TEXT = 4; 
	
	private int place;
	private int rule;
	private String str;
	private int result;
    
	/**
	 * @param place
	 * @param rule
	 * @param str
	 * @param result
	 */
	public Rule(int place, int rule, String str, int result) {
		super();
		this.place = place;
		this.rule = rule;
		this.str = str;
		this.result = result;
	}
	/**
	 * @return Returns the place.
	 */
	public int getPlace() {
		return place;
	}

	/**
	 * @return Returns the rule.
	 */
	public int getRule() {
		return rule;
	}

	/**
	 * @return Returns the str.
	 */
	public String getStr() {
		return str;
	}
	
	/**
	 * @return Returns the result.
	 */
	public double getResult() {
		return result;
	}
}
