package unnamed;

import java.io.IOException;

/**
 * Thrown when a reader encounters malformed JSON.
 */
public final class MalformedJsonException extends IOException {

    /**
     * Carries a description of the malformed input for the caller.
     */
    public MalformedJsonException(String msg) {
        super(msg);
    }
}
