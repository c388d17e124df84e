/*
 * Holds one prescription together with its patient, clinic, line items and a locally kept approval
 * state. It is a plain Serializable holder: every field has a getter and a setter, and none of
 * them check or convert what they are given. The dates stay as strings, so any formatting or
 * comparison is left to whoever reads them.
 */
package com.belvato.homecareservices.esignature.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A prescription waiting for the physician's decision. Clinic.parseJSON fills it; the dates are
 * strings of epoch milliseconds as the web service sends them.
 */
public class Prescription implements Serializable {

	/**
	 * Changing this number makes previously serialized prescriptions unreadable.
	 */
	private static final long serialVersionUID = 7735286502168124935L;

	private int id;
	private String lastUpdateDate;
	private String effectiveDate;
	private String exipirationDate;
	private int maxQuantity;
	/**
	 * A double, unlike maxQuantity, so fractional daily amounts are kept.
	 */
	private double litersPerDay;
	private Patient patient;
	/**
	 * The clinic the prescription was listed under.
	 */
	private Clinic clinic;
	/**
	 * Starts as an empty list, so getLineItems returns null only after setLineItems(null); the
	 * getter hands out this list itself, so adding to what it returns changes the prescription.
	 */
	private ArrayList<LineItem> lineItems = new ArrayList<LineItem>();
	/**
	 * Local state only, never read from the web service: 0 pending, 1 approved, 2 rejected.
	 */
	private int approved;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the last update date
	 */
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	/**
	 * @param lastUpdateDate
	 *            the last update date to set
	 */
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * @return the effective date
	 */
	public String getEffectiveDate() {
		return effectiveDate;
	}

	/**
	 * @param effectiveDate
	 *            the effective date to set
	 */
	public void setEffectiveDate(String effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * @return the expiration date
	 */
	public String getExipirationDate() {
		return exipirationDate;
	}

	/**
	 * @param exipirationDate
	 *            the expiration date to set
	 */
	public void setExipirationDate(String exipirationDate) {
		this.exipirationDate = exipirationDate;
	}

	/**
	 * @return the max quantity
	 */
	public int getMaxQuantity() {
		return maxQuantity;
	}

	/**
	 * @param maxQuantity
	 *            the max quantity to set
	 */
	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	/**
	 * @return the liters per day
	 */
	public double getLitersPerDay() {
		return litersPerDay;
	}

	/**
	 * @param litersPerDay
	 *            the liters per day to set
	 */
	public void setLitersPerDay(double litersPerDay) {
		this.litersPerDay = litersPerDay;
	}

	/**
	 * @return the patient
	 */
	public Patient getPatient() {
		return patient;
	}

	/**
	 * @param patient
	 *            the patient to set
	 */
	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	/**
	 * @return the clinic
	 */
	public Clinic getClinic() {
		return clinic;
	}

	/**
	 * @param clinic
	 *            the clinic to set
	 */
	public void setClinic(Clinic clinic) {
		this.clinic = clinic;
	}

	/**
	 * @return the line items
	 */
	public ArrayList<LineItem> getLineItems() {
		return lineItems;
	}

	/**
	 * @param lineItems
	 *            the line items to set
	 */
	public void setLineItems(ArrayList<LineItem> lineItems) {
		// Keeps the given list itself, so later changes the caller makes to it show here.
		this.lineItems = lineItems;
	}

	/**
	 * @return 0 pending, 1 approved, 2 rejected
	 */
	public int getApproved() {
		return approved;
	}

	/**
	 * @param approved
	 *            0 pending, 1 approved, 2 rejected
	 */
	public void setApproved(int approved) {
		// Any int is accepted; values other than 0, 1 and 2 are not refused here.
		this.approved = approved;
	}

}
