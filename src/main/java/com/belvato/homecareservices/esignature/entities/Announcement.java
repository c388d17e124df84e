/*
 * Turns a JSON array from the web service into a list of title and text pairs through the static
 * parseResponse; instances are only built there, since the fields have no setters.
 */
package com.belvato.homecareservices.esignature.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Announcement implements Serializable {

	private static final long serialVersionUID = -6148602356807154235L;

	private String title;
	private String text;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Reads an array of {title, text}. Any failure is logged and the announcements parsed before
	 * it are returned, so the list is never null: a body that is not an array gives an empty list.
	 */
	public static ArrayList<Announcement> parseResponse(String responseJSON) {
		ArrayList<Announcement> announcements = new ArrayList<Announcement>();
		try {
			JSONArray jsonArray = new JSONArray(responseJSON);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject announcementJSON = jsonArray.getJSONObject(i);
				Announcement announcement = new Announcement();
				announcement.title = announcementJSON.getString("title");
				announcement.text = announcementJSON.getString("text");
				// An entry that fails ends the whole loop, so any later entries are dropped even
				// when they are well formed; those added before it stay in the list.
				announcements.add(announcement);
			}
		} catch (Exception e) {
			Log.d("Announcement",
					"parseResponse :: Exception while parsing announcement json :: "
							+ e.getMessage());
		}
		return announcements;
	}

}
