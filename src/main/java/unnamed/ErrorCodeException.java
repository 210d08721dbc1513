/*
 * Unchecked exception carrying an integer error code, optionally with a message; the code is fixed
 * at construction and read through getCode.
 */
package unnamed;

public class ErrorCodeException extends RuntimeException
{
    private String[] args;
    private int code;

    public ErrorCodeException(final int code)
    {
        this.code = code;
    }

    public ErrorCodeException(final int code, final String message)
    {
        super(message);
        this.code = code;
    }

    public final int getCode()
    {
        return this.code;
    }

    public final String[] getArgs()
    {
        return this.args;
    }
}
