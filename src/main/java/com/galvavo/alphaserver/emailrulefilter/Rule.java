/*
 * Holds one email filter rule whose values are fixed at construction: which part of a message to
 * check, the match kind, the text to match and a numeric result.
 */
package com.galvavo.alphaserver.emailrulefilter;

public class Rule {
    /**
     * Place codes are distinct powers of two: 1, 2 and 4.
     */
    public static final int PLACE_FROM = 1;
    public static final int PLACE_SUBJECT = 2;
    public static final int PLACE_TEXT = 4;
    public static final int RULE_CONTAINS = 1;
    
    private int place;
    private int rule;
    private String str;
    private double result;
    
    public Rule(int place, int rule, String str, double result)
    {
        this.place = place;
        this.rule = rule;
        this.str = str;
        this.result = result;
    }

    public int getPlace()
    {
        return place;
    }

    public int getRule()
    {
        return rule;
    }

    public String getStr()
    {
        return str;
    }

    public double getResult()
    {
        return result;
    }
}
