package com.zalveno.appbase;

/**
 * Receives the outcome of a protocol sent through an {@link AppBaseHandler}.
 */
public interface IAppBaseCallback {
	/** A reply arrived and the protocol reports success. */
	void onProtocolSucceed(IProtocol protocol);

	/** A reply arrived but the protocol reports failure (parse or envelope error). */
	void onProtocolFailed(IProtocol protocol);

	/** No usable reply: network or HTTP error; {@link IProtocol#getCode()} holds the status. */
	void onHttpFailed(IProtocol protocol);
}
