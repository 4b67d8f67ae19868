/*
 * Exposes logback's size-and-time rollover trigger under this name, adding nothing.
 */
package com.welvelix.common.log;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

public final class SizeTriggeringPolicy<E> extends SizeAndTimeBasedFNATP<E> {

}
