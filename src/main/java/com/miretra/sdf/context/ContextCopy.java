package com.miretra.sdf.context;

import com.miretra.core.io.Context;

import java.io.Serializable;

/**
 * A convenience wrapper for a Context object.
 * Used exclusively to export a copy of a Context
 * to another SDF Manager's ContextStore
 */
public class ContextCopy implements Serializable {

	private static final long serialVersionUID = 1L;
	private Context context;
	private String userID;

	/**
	 * Pairs a context with its user's ID, so the receiving store can file it under that ID.
	 */
	public ContextCopy(String userID, Context context) {
		super();
		this.context = context;
		this.userID = userID;
	}

	public Context getContext() {
		return context;
	}

	public String getUserID() {
		return userID;
	}
}
