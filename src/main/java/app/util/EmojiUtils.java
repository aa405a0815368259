/*
 * Detects characters from emoji ranges in text with a single regular expression, which each method
 * compiles anew on every call.
 */
package app.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

	public static String EMOJI_PATTERN = "(?:[\ud83c\udf00-\ud83d\uddff]|[\ud83e\udd00-\ud83e\uddff]|[\ud83d\ude00-\ud83d\ude4f]|[\ud83d\ude80-\ud83d\udeff]|[\u2600-\u26ff]\ufe0f?|[\u2700-\u27bf]\ufe0f?|\u24c2\ufe0f?|[\ud83c\udde6-\ud83c\uddff]{1,2}|[\ud83c\udd70\ud83c\udd71\ud83c\udd7e\ud83c\udd7f\ud83c\udd8e\ud83c\udd91-\ud83c\udd9a]\ufe0f?|[#*0-9]\ufe0f?\u20e3|[\u2194-\u2199\u21a9-\u21aa]\ufe0f?|[\u2b05-\u2b07\u2b1b\u2b1c\u2b50\u2b55]\ufe0f?|[\u2934\u2935]\ufe0f?|[\u3030\u303d]\ufe0f?|[\u3297\u3299]\ufe0f?|[\ud83c\ude01\ud83c\ude02\ud83c\ude1a\ud83c\ude2f\ud83c\ude32-\ud83c\ude3a\ud83c\ude50\ud83c\ude51]\ufe0f?|[\u203c\u2049]\ufe0f?|[\u25aa\u25ab\u25b6\u25c0\u25fb-\u25fe]\ufe0f?|[\u00a9\u00ae]\ufe0f?|[\u2122\u2139]\ufe0f?|\ud83c\udc04\ufe0f?|\ud83c\udccf\ufe0f?|[\u231a\u231b\u2328\u23cf\u23e9-\u23f3\u23f8-\u23fa]\ufe0f?)";

	public static int countEmojis(String withEmoji) {
		if (TextUtils.isEmpty(withEmoji)) {
			return 0;
		}

		int count = 0;
		Matcher matcher = Pattern.compile(EMOJI_PATTERN).matcher(withEmoji);

		while (matcher.find()) {
			// Adds the UTF-16 length of each match rather than 1 per emoji, so one emoji stored as
			// a surrogate pair adds 2.
			count += matcher.end() - matcher.start();
		}

		return count;
	}

	public static boolean containsEmoji(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}

		Matcher matcher = Pattern.compile(EMOJI_PATTERN).matcher(content);
		// Stops at the first match. A null or empty string returned false above.
		if (matcher.find()) {
			return true;
		}
		return false;
	}

}
