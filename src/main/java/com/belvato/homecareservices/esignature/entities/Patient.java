/*
 * Holds a patient's names together with two fields used when building lists: the prescription the
 * row opens and whether that row heads its clinic group. Patient and Prescription refer to each
 * other, so serializing either one carries the other along.
 */
package com.belvato.homecareservices.esignature.entities;

import java.io.Serializable;

/**
 * The patient of a prescription. Clinic.parseJSON sets the names; the list builders
 * (TodoActivity, PatientsListFragment) set the prescription and the show-title flag.
 */
public class Patient implements Serializable {

	/**
	 * Changing this number makes previously serialized patients unreadable.
	 */
	private static final long serialVersionUID = -3407542189735470316L;

	private String firstName;
	private String lastName;
	/**
	 * The prescription this patient's row stands for.
	 */
	private Prescription prescription;
	/**
	 * True on the first row of each clinic group, which shows the clinic title.
	 */
	private boolean showTitle;

	/**
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * @param firstName
	 *            the first name to set
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @return the last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * @param lastName
	 *            the last name to set
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the prescription
	 */
	public Prescription getPrescription() {
		return prescription;
	}

	/**
	 * @param prescription
	 *            the prescription to set
	 */
	public void setPrescription(Prescription prescription) {
		// Only this side of the link is set here; Prescription.setPatient is a separate call.
		this.prescription = prescription;
	}

	/**
	 * @return true if the row shows the clinic title
	 */
	public boolean isShowTitle() {
		return showTitle;
	}

	/**
	 * @param showTitle
	 *            the show-title flag to set
	 */
	public void setShowTitle(boolean showTitle) {
		// Defaults to false, so a row shows no clinic title unless a list builder sets this.
		this.showTitle = showTitle;
	}

}
