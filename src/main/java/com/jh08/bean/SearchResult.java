/*
 * Serializable pair of a device UID and IP string, filled by the constructor.
 */
package com.jh08.bean;

import java.io.Serializable;

public class SearchResult implements Serializable{

	private static final long serialVersionUID = 1L;
	public String UID;
	public String IP;
	public SearchResult(String uID, String iP) {
		super();
		UID = uID;
		IP = iP;
	}
	
}
