/*
 * Two static helpers with no shared state: one underlines a TextView's text with a single span
 * over the whole string, and the other drains an InputStream into a String line by line.
 */
package com.belvato.homecareservices.esignature.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helper methods for text: underlined labels and reading a stream into a string.
 */
public class TextHelper {

	/**
	 * Sets the text of the view, underlined. With bold set the text is also made bold in the
	 * view's current typeface; without it the typeface is left as it is.
	 */
	public static void drawUnderlineText(TextView textView, String text, boolean bold) {
		SpannableString content = new SpannableString(text);
		// The span runs from 0 to the full length with flags 0, so it covers every character of
		// the text.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textView.setText(content);
		if (bold) {
			// Passing the current typeface keeps its family and changes only the style.
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
		}
	}

	/**
	 * Reads the whole stream, one "\n" after each line, and closes it. A read error is logged and
	 * the text read so far is returned.
	 */
	public static String convertStreamToString(InputStream is) {
		// Without a charset argument, InputStreamReader decodes with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Line ends are normalised: "\r\n" comes back as "\n", and a last line without an
				// end gains one, so "a\r\nb" gives "a\nb\n".
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			Log.d("TextHelper", "convertStreamToString :: " + e.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.d("TextHelper", "convertStreamToString :: " + e.getMessage());
			}
		}
		return sb.toString();
	}

}
