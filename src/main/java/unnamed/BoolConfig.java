/*
 * Holds one boolean that can be built from text or a boolean, and whose describe() renders it as
 * "true" or "false".
 */
package unnamed;

public final class BoolConfig extends Describable {
   public boolean value = false;

   public BoolConfig(String text) {
      // Only a case-insensitive "true" sets the flag; any other text, such as "yes" or "1", gives
      // false.
      if (text.toLowerCase().equals("true")) {
         this.value = true;
      } else {
         this.value = false;
      }

   }

   public BoolConfig(boolean value) {
      this.value = value;
   }

   public final String describe() {
      return (new Boolean(this.value)).toString();
   }

   public static final boolean isBooleanString(String text) {
      return text.toLowerCase().equals("true") || text.toLowerCase().equals("false");
   }
}
