/*
 * Mutable record of one book row; content may hold only a short preview.
 */
package masterpiece.classic.book.model;

public final class Book {
    public long id;
    public String title;
    public String subtitle;
    public String content;
    public int contentLength;
    public boolean isRead;
    public boolean isFavorite;
}
