/*
 * Empty class with no state; IntEntry's public constructor accepts one as its third argument.
 */
package unnamed;

public class EntryTag {
}
