/*
 * An IllegalArgumentException subtype that carries only a message string.
 */
package ixnebex;

public final class IxneBexException extends IllegalArgumentException
{
	public IxneBexException(String message)
	{
		super(message);
	}
}
