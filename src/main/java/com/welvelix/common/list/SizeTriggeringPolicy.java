package com.welvelix.common.list;

import a.a.a.b.h.f;

/**
 * Final and declares no members; all behaviour comes from its superclass.
 */
public final class SizeTriggeringPolicy<E> extends f<E> {

}
