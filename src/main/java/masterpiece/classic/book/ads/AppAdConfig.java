package masterpiece.classic.book.ads;

import com.welvelix.common.ad.AbstractAdFactory;

/**
 * The app's ad presenter factory: the library's presenters, as AbstractAdFactory makes them.
 */
public final class AppAdConfig extends AbstractAdFactory {
}
