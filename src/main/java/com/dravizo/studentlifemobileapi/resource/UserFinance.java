/*
 * Maps a JSON object of account balances into immutable fields: a primary and a secondary balance,
 * each kept as a string with its currency, plus a hold flag and a modification time.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFinance extends AbstractResource {
	
	public final String balance;
	
	public final String balance_currency;
	
	public final boolean hold;
	
	public final String secondary_balance;
	
	public final String secondary_balance_currency;
	
	public final String secondary_balance_name;
	
	public final long date_last_modified_epoch;
	
	/**
	 * Every key is required, because org.json's getters throw JSONException when a key is absent.
	 */
	public UserFinance(JSONObject object) throws JSONException {
		this.balance = object.getString("balance");
		this.balance_currency = object.getString("balance_currency");
		this.hold = object.getBoolean("hold");
		this.secondary_balance = object.getString("secondary_balance");
		this.secondary_balance_currency = object.getString("secondary_balance_currency");
		this.secondary_balance_name = object.getString("secondary_balance_name");
		this.date_last_modified_epoch = object.getLong("date_last_modified_epoch");
	}
}
