// Stand-in for BundledEmojiCompatConfig of androidx.emoji (androidx.emoji:emoji-bundled 1.1.0, not
// served): the EmojiCompat configuration for the emoji font shipped with the app. Here the system's
// emoji font draws the emoji (see EmojiCompat).
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
