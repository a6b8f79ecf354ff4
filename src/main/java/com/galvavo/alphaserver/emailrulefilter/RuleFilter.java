package com.galvavo.alphaserver.emailrulefilter;

import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ISpamFilter;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * This class tests an email message if it fits with one rule in the rule vector
 */
public class RuleFilter implements IConstants, ISpamFilter {
    private static final Logger logger = Logger.getLogger(RuleFilter.class.getName());
    public Vector         rules              = new Vector();

    /**
     * Constructor of class RuleFilter. fills the vector with Rules
     */
    public RuleFilter() {
        // if the subject of the email contains "** AlphaAgent" give it always the spam-value 0.0
        rules.addElement(new Rule(Rule.PLACE_SUBJECT, Rule.RULE_CONTAINS,
            "** AlphaAgent", 0.0));
        // if the subject of the email contains "**** Bestell" give it always the spam-value 0.0
        rules.addElement(new Rule(Rule.PLACE_SUBJECT, Rule.RULE_CONTAINS,
            "**** Bestell", 0.0));
    } // Constuctor RuleFilter
    
    /**
     * learnAsThread is not implemented in the class Rulefilter
     * 
     * @param msg email to learn
     * @param headerText text of the email message
     * @param spam true if the email is spam
     * @param thread unused
     * @return null
     */
    public Thread learnAsThread(Message msg, String headerText, boolean spam, int thread)
    {
        return null;
    } // learnAsThread

    /**
     * Is spam checks whether the subject or the text content of the message contains the
     * string of a rule of the vector "rules". If so it returns the result of the last matching rule.
     * 
     * @param msg message to test
     * @param text text of the email
     * @return result of the last matching rule, -1 if no rule matches
     */
    public double isSpam(Message msg, String text) {
        logger.entering(RuleFilter.class.getName(),"isSpam()");
        String subject = null;
        try {
            subject = msg.getSubject();
        } catch (MessagingException e) {
            e.printStackTrace();
        }

        double result = -1;
        
        if (subject != null && subject.length() > 0) {
            Iterator iter = rules.iterator();
            while (iter.hasNext()) {
                Rule rule = (Rule) iter.next();
                switch (rule.getPlace()) {
                case Rule.PLACE_SUBJECT:
                    if (subject.indexOf(rule.getStr()) >= 0)
                        result = rule.getResult();
                    break;
                case Rule.PLACE_TEXT:
                    if (text.indexOf(rule.getStr()) >= 0)
                        result = rule.getResult();
                    break;
                default:
                    break;
                } // switch
            } // while
        } // if

        logger.exiting(RuleFilter.class.getName(),"isSpam()",new Double(result));
        return result;
    } // isSpam
    
} // Class RuleFilter
