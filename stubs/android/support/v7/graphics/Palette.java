// Stand-in for the support library's palette-v7 (not served): only the members the app calls,
// handing on to the served androidx Palette.
package android.support.v7.graphics;

import android.graphics.Bitmap;

public final class Palette {

    public interface PaletteAsyncListener {
        void onGenerated(Palette palette);
    }

    private final androidx.palette.graphics.Palette palette;

    private Palette(androidx.palette.graphics.Palette palette) {
        this.palette = palette;
    }

    public static Builder from(Bitmap bitmap) {
        return new Builder(androidx.palette.graphics.Palette.from(bitmap));
    }

    public int getDarkVibrantColor(int defaultColor) {
        return palette.getDarkVibrantColor(defaultColor);
    }

    public int getDarkMutedColor(int defaultColor) {
        return palette.getDarkMutedColor(defaultColor);
    }

    public static final class Builder {
        private final androidx.palette.graphics.Palette.Builder builder;

        private Builder(androidx.palette.graphics.Palette.Builder builder) {
            this.builder = builder;
        }

        /**
         * Returns nothing in this stub, unlike the support library's Builder.generate, which
         * returns the AsyncTask it starts.
         */
        public void generate(final PaletteAsyncListener listener) {
            builder.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(androidx.palette.graphics.Palette palette) {
                    listener.onGenerated(palette == null ? null : new Palette(palette));
                }
            });
        }
    }
}
