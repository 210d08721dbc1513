/*
 * Unchecked resource failure tagged with a numeric code, optionally with a message.
 */
package unnamed;

public final class ResourceException extends RuntimeException
{
   private int code;

   public ResourceException(int code)
   {
      this.code=code;
   }

   public ResourceException(int code, String message)
   {
      super(message);
      this.code=code;
   }
}
