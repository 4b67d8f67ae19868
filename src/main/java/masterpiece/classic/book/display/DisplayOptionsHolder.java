/*
 * Holds one app-wide DisplayOptions instance in a mutable static field, which starts as null until
 * something assigns it.
 */
package masterpiece.classic.book.display;

public final class DisplayOptionsHolder {
    public static DisplayOptions options = null;

    public interface DisplayOptions {
        boolean isNightMode();
        boolean isFullScreen();
        boolean isAutoScroll();

        boolean showTranslation();

        boolean showComment();

        boolean showExample();
    }
}
