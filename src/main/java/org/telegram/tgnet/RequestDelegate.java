package org.telegram.tgnet;

/**
 * Receives the answer of a request: either the response object or the error, on a network thread.
 */
public interface RequestDelegate {
    /**
     * response has the static type TLObject; callers cast it to the answer class the request
     * names.
     */
    void run(TLObject response, TLRPC.TL_error error);
}
