/*
 * Waits for a re-authentication outcome, then resends the held protocol through Bmtv's handler on
 * success, or reports it through Bmtv.onProtocolFailed on failure.
 */
package com.zalveno.appbase.prj.bmtv.app;

import com.zalveno.appbase.IProtocol;

class RetryCallback extends Bmtv.CallbackAdapter {
    Bmtv bmtv;
    IProtocol protocol;

    @Override
    public void onResult(boolean success) {
        super.onResult(success);
        if (success) {
            protocol.send(bmtv.handler);
        } else {
            bmtv.onProtocolFailed(protocol);
        }
    }
}
