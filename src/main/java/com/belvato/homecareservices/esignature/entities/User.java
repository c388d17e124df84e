/*
 * Carries the account data of a logged-in user, plus the fields typed in for a forgot password
 * request. parseJSON reads names, e-mail and three acceptance flags from one JSON object, then
 * hands the optional securityQuestions1, securityQuestions2 and physicians arrays to
 * SecurityQuestion.parseJSON and Physician.parseResponse. The three lists start empty and are
 * replaced only when their array is present, so callers can iterate them without a null check.
 */
package com.belvato.homecareservices.esignature.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, or the typed name and e-mail of the forgot password flow. The web service
 * does not send username and password: LoginService copies them in after parseJSON.
 */
public class User implements Serializable {

	/**
	 * Kept fixed so that serialized users stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 5212890046512217483L;

	private String username;
	private String password;
	private String firstName;
	private String lastName;
	private String email;
	private boolean passwordChangeRequired;
	private boolean termsAndConditionsAccepted;
	/**
	 * parseJSON fills this from the key eSignatureTermsAndConditionsAccepted, not from a key of
	 * the field's own name.
	 */
	private boolean eSignaureTermsAndConditionsAccepted;
	/**
	 * The questions offered for the first and the second answer of a password change.
	 */
	private ArrayList<SecurityQuestion> securityQuestions1 = new ArrayList<SecurityQuestion>();
	private ArrayList<SecurityQuestion> securityQuestions2 = new ArrayList<SecurityQuestion>();
	/**
	 * Physicians the user may sign on behalf of.
	 */
	private ArrayList<Physician> physicians = new ArrayList<Physician>();
	/**
	 * The previous login time as LoginActivity formats it; it never comes from the web service.
	 */
	private String lastlogindate;
	/**
	 * Ids of the two questions a forgot password request answers, with the typed answers.
	 */
	private String securityQuestion1;
	private String securityQuestion2;
	private String securityQuestion1Answer;
	private String securityQuestion2Answer;

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @return the last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return true if the user must change the password
	 */
	public boolean isPasswordChangeRequired() {
		return passwordChangeRequired;
	}

	/**
	 * @param passwordChangeRequired
	 *            the flag to set
	 */
	public void setPasswordChangeRequired(boolean passwordChangeRequired) {
		this.passwordChangeRequired = passwordChangeRequired;
	}

	/**
	 * @return true if the terms and conditions are accepted
	 */
	public boolean isTermsAndConditionsAccepted() {
		return termsAndConditionsAccepted;
	}

	/**
	 * @param termsAndConditionsAccepted
	 *            the flag to set
	 */
	public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
		this.termsAndConditionsAccepted = termsAndConditionsAccepted;
	}

	/**
	 * @return true if the e-signature terms and conditions are accepted
	 */
	public boolean iseSignaureTermsAndConditionsAccepted() {
		return eSignaureTermsAndConditionsAccepted;
	}

	/**
	 * @param eSignaureTermsAndConditionsAccepted
	 *            the flag to set
	 */
	public void seteSignaureTermsAndConditionsAccepted(boolean eSignaureTermsAndConditionsAccepted) {
		this.eSignaureTermsAndConditionsAccepted = eSignaureTermsAndConditionsAccepted;
	}

	/**
	 * @return the questions for the first answer
	 */
	public ArrayList<SecurityQuestion> getSecurityQuestions1() {
		// Returns the list itself, so changes made through it change this user; the same holds for
		// the second list and for the physicians.
		return securityQuestions1;
	}

	/**
	 * @return the questions for the second answer
	 */
	public ArrayList<SecurityQuestion> getSecurityQuestions2() {
		return securityQuestions2;
	}

	/**
	 * @return the physicians
	 */
	public ArrayList<Physician> getPhysicians() {
		return physicians;
	}

	/**
	 * @return the last login date
	 */
	public String getLastlogindate() {
		return lastlogindate;
	}

	/**
	 * @param lastlogindate
	 *            the last login date to set
	 */
	public void setLastlogindate(String lastlogindate) {
		this.lastlogindate = lastlogindate;
	}

	/**
	 * @param securityQuestion1
	 *            the id of the first question to set
	 */
	public void setSecurityQuestion1(String securityQuestion1) {
		this.securityQuestion1 = securityQuestion1;
	}

	/**
	 * @param securityQuestion2
	 *            the id of the second question to set
	 */
	public void setSecurityQuestion2(String securityQuestion2) {
		this.securityQuestion2 = securityQuestion2;
	}

	/**
	 * @return the answer to the first question
	 */
	public String getSecurityQuestion1Answer() {
		return securityQuestion1Answer;
	}

	/**
	 * @param securityQuestion1Answer
	 *            the answer to set
	 */
	public void setSecurityQuestion1Answer(String securityQuestion1Answer) {
		this.securityQuestion1Answer = securityQuestion1Answer;
	}

	/**
	 * @return the answer to the second question
	 */
	public String getSecurityQuestion2Answer() {
		return securityQuestion2Answer;
	}

	/**
	 * @param securityQuestion2Answer
	 *            the answer to set
	 */
	public void setSecurityQuestion2Answer(String securityQuestion2Answer) {
		this.securityQuestion2Answer = securityQuestion2Answer;
	}

	/**
	 * Names, e-mail and the three flags are needed; a missing one throws JSONException out of the
	 * method. A missing securityQuestions1, securityQuestions2 or physicians array leaves that
	 * list empty. Physicians are read by Physician.parseResponse.
	 */
	public static User parseJSON(String responseJSON) throws JSONException {
		// A fresh User means that username, password, lastlogindate and the forgot-password fields
		// stay null after parsing.
		User user = new User();
		// The body must be a JSON object; an array or malformed text throws JSONException before
		// any field is read.
		JSONObject userJSON = new JSONObject(responseJSON);

		user.firstName = userJSON.getString("firstName");
		user.lastName = userJSON.getString("lastName");
		user.email = userJSON.getString("email");
		// getBoolean takes JSON true and false and also the strings "true" and "false" in any
		// case; any other value throws.
		user.passwordChangeRequired = userJSON.getBoolean("passwordChangeRequired");
		user.termsAndConditionsAccepted = userJSON.getBoolean("termsAndConditionsAccepted");
		user.eSignaureTermsAndConditionsAccepted = userJSON.getBoolean("eSignatureTermsAndConditionsAccepted");

		// optJSONArray returns null both for a missing key and for a value that is not an array,
		// so either case leaves the empty list in place.
		JSONArray jsonArray = userJSON.optJSONArray("securityQuestions1");
		if (jsonArray != null) {
			// The array is turned back into text because SecurityQuestion.parseJSON takes a
			// string; an entry lacking id or question throws out of this method, and no User is
			// returned.
			user.securityQuestions1 = SecurityQuestion.parseJSON(jsonArray.toString());
		}
		jsonArray = userJSON.optJSONArray("securityQuestions2");
		if (jsonArray != null) {
			user.securityQuestions2 = SecurityQuestion.parseJSON(jsonArray.toString());
		}
		jsonArray = userJSON.optJSONArray("physicians");
		if (jsonArray != null) {
			// Physician.parseResponse takes the JSONArray itself, not its text.
			user.physicians = Physician.parseResponse(jsonArray);
		}
		return user;
	}

}
