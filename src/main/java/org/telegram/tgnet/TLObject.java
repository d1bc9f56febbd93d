package org.telegram.tgnet;

/**
 * Base of every request and response object. Objects travel to the backend as JSON (see
 * {@link TLJson}); the ones kept in local storage also write and read themselves in binary form.
 */
public class TLObject implements java.io.Serializable {

    /** Reads the fields that follow the constructor id, which the caller has already read. */
    public void readParams(NativeByteBuffer stream, boolean exception) {

    }

    /** Writes the constructor id and the fields. */
    public void serializeToStream(NativeByteBuffer stream) {

    }
}
