/*
 * Contract shared by request/reply objects: send is given the Handler that receives the outcome,
 * such as an AppBaseHandler, which then reads isSuccess, getCode and the model.
 */
package com.zalveno.appbase;

import android.content.Context;
import android.os.Handler;

/**
 * A request and its parsed reply, as handed to an {@link IAppBaseCallback}.
 */
public interface IProtocol {
	/** The parsed reply; subclasses implement this one. */
	IModel getModel();

	/** Same as {@link #getModel()}. */
	IModel getData();

	boolean isSuccess();

	/** HTTP status of the last reply, -1 if none. */
	int getCode();

	Context getContext();

	String getRequestUrl();

	/** How the reply is parsed: 0 JSON object, 1 XML, 2 JSON array. */
	int getRequestType();

	void send(Handler handler);
}
