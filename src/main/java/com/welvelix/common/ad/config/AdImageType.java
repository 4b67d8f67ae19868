/*
 * Lists the two kinds of ad image: an icon and a cover image.
 */
package com.welvelix.common.ad.config;

public enum AdImageType {
    @SuppressWarnings("unused") AdIcon,

    @SuppressWarnings("unused") AdCoverImage,
}
