/*
 * Immutable set of display options made only through Builder. Each builder call switches one
 * option on, and nothing switches an option off again.
 */
package com.zenredor.commonlibrary.utils.image.config;

/**
 * How the image loader shows one image.
 */
public class ImageConfig {
    private final boolean crossFade;
    private final boolean centerCrop;
    private final boolean circle;
    /**
     * A drawable resource id; ImageLoader treats 0 as no placeholder.
     */
    private final int placeholder;

    private ImageConfig(Builder builder) {
        crossFade = builder.crossFade;
        centerCrop = builder.centerCrop;
        circle = builder.circle;
        placeholder = builder.placeholder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public static class Builder {
        /**
         * All options start off and placeholder starts at 0, so builder().build() gives a plain
         * image with no placeholder.
         */
        private boolean crossFade;
        private boolean centerCrop;
        private boolean circle;
        private int placeholder;

        public Builder crossFade() {
            crossFade = true;
            return this;
        }

        public Builder centerCrop() {
            centerCrop = true;
            return this;
        }

        public Builder asCircle() {
            circle = true;
            return this;
        }

        public Builder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public ImageConfig build() {
            // Copies the current values, so one Builder can build several configs.
            return new ImageConfig(this);
        }
    }
}
