/*
 * Plain record of one bank transaction with its amount, parties, text and timestamp parts.
 */
package de.jaltavik.mobile.android.base.application;

/**
 * One entry of the bank transaction list; balance is the account balance after this entry.
 */
public class BankTransaction {
	public int id, amount, balance;
	public int year, month, day, hour, minute;
	public String sender, receiver, text;
}
