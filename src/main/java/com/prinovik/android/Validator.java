/*
 * Checks phone number strings: validNumber accepts only '+' and digits, and validDestination
 * rejects numbers made wholly of zeros.
 */
package com.prinovik.android;

import java.util.Vector;

public class Validator {
	public static Vector arrNumber;
	/**
	 * validNumber reads the static arrNumber, so a Validator must be constructed first; each
	 * construction replaces the vector.
	 */
	public Validator() {
		arrNumber = new Vector();
		arrNumber.addElement("+");
		arrNumber.addElement("0");
		arrNumber.addElement("1");
		arrNumber.addElement("2");
		arrNumber.addElement("3");
		arrNumber.addElement("4");
		arrNumber.addElement("5");
		arrNumber.addElement("6");
		arrNumber.addElement("7");
		arrNumber.addElement("8");
		arrNumber.addElement("9");
	}

	public static boolean validNumber(String destn) {
		boolean b = false;
		String s = destn.trim();
		if(s.startsWith("\n")) {
			s = s.substring(1,s.length());
		}
		if(s.endsWith("\n")) {
			s = s.substring(0,s.length()-1);
		}
		// At least seven characters are needed: "+123456" passes and "12345" fails.
		if(s.length() > 6) {
			for(int i=0;i<s.length();i++) {
				String a = String.valueOf(s.charAt(i));
				if(arrNumber.contains(a)) {
					b = true;
				}
				else {
					return false;
				}
			}
			return b;
		}
		else {
			return false;
		}
	}
	public static boolean validDestination(String destn) {
		String dest = destn;
		if(dest.startsWith("+")) {
			dest = dest.substring(1, dest.length());
		}
		int ln = dest.length(), ctr = 0;
		for(int i=0; i<dest.length(); i++) {
			if(dest.charAt(i) == '0') {
				ctr++;
			}
		}
		boolean b;
		// After an optional leading '+', all zeros fail: "+000" gives false, "+0012" gives true,
		// and "+" alone gives false.
		if(ln==ctr) {
			b = false;
		}
		else {
			b = true;
		}
		return b;
	}
}
