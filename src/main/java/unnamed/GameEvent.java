/*
 * Immutable value holding a source, an integer kind and an optional detail, with equality over all
 * three fields.
 */
package unnamed;

/**
 * Event from a source, with a kind code and optional detail.
 */

public class GameEvent {
   public final Object source;
   public final int kind;
   public final Object detail;

   public GameEvent(Object source, int kind) {
      this(source, kind, null);
   }

   public GameEvent(Object source, int kind, Object detail) {
      this.source = source;
      this.kind = kind;
      this.detail = detail;
   }

   public int hashCode() {
      // Starts from kind and folds in each non-null field by multiply-and-add, so equal events
      // hash alike; null fields are skipped.
      int h = kind;
      if (source != null)
         h = h * -1640524983 + source.hashCode();
      if (detail != null)
         h = h * -1640524983 + detail.hashCode();
      return h;
   }

   public boolean equals(Object o) {
      // Requires exactly the same class, so a subclass instance never equals a plain GameEvent.
      if (o == null || ! o.getClass().equals(getClass()))
         return false;
      GameEvent other = (GameEvent) o;
      return this.kind == other.kind &&
             (this.source == null ?
               other.source == null
             : this.source.equals(other.source)) &&
             (this.detail == null ?
               other.detail == null
             : this.detail.equals(other.detail));
   }
}
