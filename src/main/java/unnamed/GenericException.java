/*
 * Unchecked exception with an optional message and no extra state.
 */
package unnamed;

public final class GenericException extends RuntimeException
{
   public GenericException()
   {
   }

   public GenericException(String message)
   {
      super(message);
   }
}
