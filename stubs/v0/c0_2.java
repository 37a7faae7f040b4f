// MediaItem (media3 common), its Builder and SubtitleConfiguration under their built names.
package v0;

import android.net.Uri;

import androidx.media3.common.MediaItem;

public final class c0_2 {
    public final MediaItem real;

    public c0_2(MediaItem real) {
        this.real = real;
    }

    /** MediaItem.Builder. */
    public static final class c_2 {
        private final MediaItem.Builder builder = new MediaItem.Builder();

        public c_2 j(Uri uri) {
            builder.setUri(uri);
            return this;
        }

        public c_2 f(String mimeType) {
            builder.setMimeType(mimeType);
            return this;
        }

        public c0_2 a() {
            return new c0_2(builder.build());
        }
    }

    /** MediaItem.SubtitleConfiguration. */
    public static final class k_2 {
        public final MediaItem.SubtitleConfiguration real;

        k_2(MediaItem.SubtitleConfiguration real) {
            this.real = real;
        }

        /** SubtitleConfiguration.Builder. */
        public static final class a_2 {
            private final MediaItem.SubtitleConfiguration.Builder builder;

            public a_2(Uri uri) {
                builder = new MediaItem.SubtitleConfiguration.Builder(uri);
            }

            public a_2 n(String mimeType) {
                builder.setMimeType(mimeType);
                return this;
            }

            public a_2 m(String language) {
                builder.setLanguage(language);
                return this;
            }

            public a_2 l(int selectionFlags) {
                builder.setSelectionFlags(selectionFlags);
                return this;
            }

            public k_2 i() {
                return new k_2(builder.build());
            }
        }
    }
}
