/*
 * Connects a ParserClient request to an Android Handler. request starts an HttpRequestTask with a
 * Callback bound to the client and handler. When the task ends, Callback.onResult either parses
 * the raw reply into the client and posts MSG_NET_RESPONSE, or posts MSG_NET_FAILED without
 * parsing. Both messages carry the client itself as obj.
 */
package com.zalveno.appbase.net;

import android.os.Handler;

import com.zalveno.appbase.AppBaseHandler;

import java.util.Map;

public class Parser {
    private static Parser instance;

    private Parser() {
    }

    /**
     * Created lazily on first use; it is needed because Callback is an inner class and must be
     * built from an instance.
     */
    public static Parser getInstance() {
        if (instance == null) {
            instance = new Parser();
        }
        return instance;
    }

    public static void request(ParserClient parserClient, Handler handler) {
        HttpRequestTask.start(parserClient, getInstance().new Callback(
                parserClient, handler));
    }

    /**
     * 发送结果，不解析
     */
    private void sendResult(ParserClient parserClient, Handler handler, int what) {
        handler.sendMessage(handler.obtainMessage(what, parserClient));
    }

    /**
     * 解析后发送结果
     */
    private void deliver(ParserClient parserClient, String raw, Handler handler, int what) {
        // Parsing happens before the message is sent, so the receiver of the success message sees
        // an already-filled client.
        parserClient.parse(raw);
        handler.sendMessage(handler.obtainMessage(what, parserClient));
    }

    public class Callback {
        private ParserClient client;
        private Handler handler;
        private int successCode;
        private int failureCode;

        public Callback(ParserClient client, Handler handler) {
            this.handler = handler;
            this.client = client;
            this.successCode = AppBaseHandler.MSG_NET_RESPONSE;
            this.failureCode = AppBaseHandler.MSG_NET_FAILED;
        }

        public void onResult(int code, String raw) {
            // A missing handler or client drops the result silently.
            if (handler == null || client == null) {
                return;
            }
            // Only 200 and 404 are handled, and these are the only codes HttpRequestTask produces;
            // any other code posts nothing.
            switch (code) {
                case 200:
                    getInstance().deliver(client, raw, handler, successCode);
                    break;
                case 404:
                    getInstance().sendResult(client, handler, failureCode);
                    break;
            }
        }
    }

    /**
     * Subclasses supply the request description and parse; execute is a shortcut for
     * Parser.request with this client.
     */
    public static abstract class ParserClient {
        public abstract HttpMethod getHttpMethod();

        public abstract String getUrl();

        public abstract Map<String, String> getParams();

        public abstract String getBody();

        public abstract Map<String, String> getHeaders();

        public abstract void parse(String raw);

        public void execute(Handler handler) {
            Parser.request(this, handler);
        }

        public enum HttpMethod {
            POST, GET
        }
    }
}
