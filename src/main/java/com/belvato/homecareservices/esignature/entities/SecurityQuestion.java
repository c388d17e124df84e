/*
 * Holds a security question's id and text; instances come only from the static parseJSON, which
 * turns a JSON array into a list in array order, and toString returns the text.
 */
package com.belvato.homecareservices.esignature.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestion implements Serializable {

	private static final long serialVersionUID = 2093478215476839014L;

	/**
	 * Kept as a string whether it arrived as a number or a string, e.g. 3 becomes "3".
	 */
	private String id;
	private String question;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the question text
	 */
	public String getQuestion() {
		return question;
	}

	/**
	 * Reads an array of {id, question}. Each entry needs both keys; a missing key or a body that
	 * is not an array throws JSONException out of the method.
	 */
	public static ArrayList<SecurityQuestion> parseJSON(String responseJSON) throws JSONException {
		// An empty array gives an empty list; unlike Announcement.parseResponse, a failure returns
		// no partial list, because the exception leaves the method.
		ArrayList<SecurityQuestion> questions = new ArrayList<SecurityQuestion>();
		JSONArray jsonArray = new JSONArray(responseJSON);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject questionJSON = jsonArray.getJSONObject(i);
			SecurityQuestion securityQuestion = new SecurityQuestion();
			securityQuestion.id = questionJSON.getString("id");
			securityQuestion.question = questionJSON.getString("question");
			questions.add(securityQuestion);
		}
		return questions;
	}

	/**
	 * The spinners show the question text.
	 */
	public String toString() {
		// parseJSON requires the question key, so a parsed question never returns null here.
		return this.question;
	}

}
