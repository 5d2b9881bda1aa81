/*
 * Volley retry policy holding the per-attempt timeout and a retry counter. Volley reads the
 * timeout before each attempt and calls retry after a failed one; each retry grows the timeout and
 * rethrows the error once the counter reaches maxRetries. The counter can be cleared, so one
 * instance can serve repeated sends of the same request.
 */
package com.zalveno.appbase.volley;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class AppBaseRetryPolicy implements RetryPolicy {
	/** The current timeout in milliseconds. */
	private int timeoutMs;

	/** The current retry count. */
	private int retryCount;

	/** The maximum number of attempts. */
	private final int maxRetries;

	/** The backoff multiplier for the policy. */
	private final float backoffMultiplier;

	/** The default socket timeout in milliseconds */
	public static final int DEFAULT_TIMEOUT_MS = 2500;

	/** The default number of retries */
	public static final int DEFAULT_MAX_RETRIES = 1;

	/** The default backoff multiplier */
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	/**
	 * Constructs a new retry policy using the default timeouts.
	 */
	public AppBaseRetryPolicy() {
		this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	}

	/**
	 * Constructs a new retry policy.
	 * 
	 * @param initialTimeoutMs
	 *            The initial timeout for the policy.
	 * @param maxNumRetries
	 *            The maximum number of retries.
	 * @param backoffMultiplier
	 *            Backoff multiplier for the policy.
	 */
	public AppBaseRetryPolicy(int initialTimeoutMs, int maxNumRetries,
			float backoffMultiplier) {
		timeoutMs = initialTimeoutMs;
		maxRetries = maxNumRetries;
		this.backoffMultiplier = backoffMultiplier;
	}

	/**
	 * Returns the current timeout.
	 */
	@Override
	public int getCurrentTimeout() {
		return timeoutMs;
	}

	/**
	 * Returns the current retry count.
	 */
	@Override
	public int getCurrentRetryCount() {
		return retryCount;
	}

	/**
	 * Reset Retry count.
	 */
	public void resetRetryCount() {
		// Only the counter is cleared; timeoutMs keeps any growth from earlier retries.
		retryCount = 0;
	}

	/**
	 * Prepares for the next retry by applying a backoff to the timeout.
	 * 
	 * @param error
	 *            The error code of the last attempt.
	 */
	@Override
	public void retry(VolleyError error) throws VolleyError {
		retryCount++;
		// The float result is cast back to int. Example: 2500 ms with multiplier 1 gives 5000,
		// then 10000; with multiplier 0 the timeout stays fixed.
		timeoutMs += (timeoutMs * backoffMultiplier);
		// The counter is compared after the increment, so maxRetries caps total attempts. With 3:
		// failures 1 and 2 leave counts 1 and 2 and allow another try, and failure 3 makes the
		// count 3 and throws, which is three attempts in all. A value of 0 or 1 allows one
		// attempt.
		if (!hasAttemptRemaining()) {
			throw error;
		}
	}

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	protected boolean hasAttemptRemaining() {
		return retryCount < maxRetries;
	}
}
