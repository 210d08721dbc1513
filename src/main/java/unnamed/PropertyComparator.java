/*
 * Orders Panel objects by one named property: strings case-insensitively, Integer, Long and Float
 * numerically, and Boolean with false before true. A descending comparator negates the result. A
 * pair where either value is null, the classes differ or the type is another class compares as 0.
 */
package unnamed;

/**
 * Compares objects based on the named property.
 */
final class PropertyComparator implements ObjectComparator
{
   private String propertyName;
   private boolean ascending;


   public PropertyComparator(String propertyName, boolean ascending)
   {
      this.propertyName = propertyName;
      this.ascending = ascending;
   }

   @Override
   public int compare(Object a, Object b)
   {
      int result = 0;

      Panel aa = (Panel) a;
      Panel bb = (Panel) b;

      Object aProp = aa.getProperty(propertyName);
      Object bProp = bb.getProperty(propertyName);

      if (aProp != null && bProp != null && aProp.getClass() == bProp.getClass())
      {
         // compare according to the value's type
         if (aProp instanceof String)
         {
            // Lowercasing makes "Apple" and "apple" compare equal.
            result = ((String) aProp).toLowerCase().compareTo(((String) bProp).toLowerCase());
         }
         else if (aProp instanceof Integer)
         {
            int i = (Integer) aProp;
            int j = (Integer) bProp;
            // Comparing explicitly avoids the overflow that subtracting far-apart values could
            // cause.
            result = i<j ? -1 :
               (i>j ? 1 : 0);
         }
         else if (aProp instanceof Long)
         {
            long i = (Long) aProp;
            long j = (Long) bProp;
            result = i<j ? -1 :
               (i>j ? 1 : 0);
         }
         else if (aProp instanceof Float)
         {
            float i = (Float) aProp;
            float j = (Float) bProp;
            // A NaN makes both tests false, so it compares as 0 with everything.
            result = i<j ? -1 :
               (i>j ? 1 : 0);
         }
         else if (aProp instanceof Boolean)
         {
            boolean i = (Boolean) aProp;
            boolean j = (Boolean) bProp;
            result = i==j ? 0 :
               (i ? 1 : -1);
         }

         if (!ascending)
         {
            // Negating leaves 0 unchanged, so equal pairs stay equal when descending.
            result = -result;
         }
      }

      return result;
   }
}
