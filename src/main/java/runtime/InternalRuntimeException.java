/*
 * An unchecked exception that carries only a message.
 */
package runtime;

public final class InternalRuntimeException extends RuntimeException {
    public InternalRuntimeException(String str) {
        super(str);
    }
}
