package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK, which is not served: only the members this project calls. Ads load
 * without network through adstandin.StandInAds; the server-side mediation is not rebuilt.
 */
public final class MediaViewBinder extends ViewBinder {

    private MediaViewBinder(Builder builder) {
        super(builder);
    }

    public static final class Builder extends ViewBinder.Builder {

        public Builder(int layoutId) {
            super(layoutId);
        }

        /**
         * Ignores the id, unlike MoPub, which keeps it.
         */
        public Builder mediaLayoutId(int id) {
            return this;
        }

        @Override
        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
