package com.welvelix.common;

/**
 * Subclasses the AndroidX FileProvider unchanged, giving the app a provider class of its own.
 */
public class ThFileProvider extends androidx.core.content.FileProvider {
}
