// Stand-in for EmojiCompat of androidx.emoji (androidx.emoji:emoji 1.1.0, not served; emoji2's
// bundled font, emoji2-bundled, is not served either). EmojiCompat draws emoji from its own font on
// systems whose fonts lack them; the system this app runs on (Android 15) draws every emoji with its
// own emoji font, so init() only keeps the configuration the app sets up.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        instance = new EmojiCompat(config);
        return instance;
    }

    /** How emoji are to be drawn: replaceAll asks for every emoji, not only missing ones. */
    public abstract static class Config {
        boolean replaceAll;

        protected Config() {
        }

        public Config setReplaceAll(boolean replaceAll) {
            this.replaceAll = replaceAll;
            return this;
        }
    }
}
