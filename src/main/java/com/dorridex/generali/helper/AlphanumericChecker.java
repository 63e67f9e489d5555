package com.dorridex.generali.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlphanumericChecker 
{
	private Pattern alphanumericPattern;
	private Matcher matcher;
 
	
	public AlphanumericChecker(){
		//Set the pattern using constructor
	    alphanumericPattern = Pattern.compile("^[a-zA-Z0-9]*$");
	}
 
	/**
	 * Call this method to validate regex  
	 * @param alph
	 * @return boolean
	 */
	public boolean isAlphanumeric(String alph){
		// The * quantifier lets an empty string pass, and only ASCII letters and digits match.
		matcher = alphanumericPattern.matcher(alph);
		return matcher.matches();
 
	}
 
}
