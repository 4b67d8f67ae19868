/*
 * Declares an empty class with no fields or methods.
 */
package masterpiece.classic.book.model;

public class DisplayChangedEvent {
}
