/*
 * Holds one product line of a prescription as plain fields, each with a getter and a setter; it
 * does no parsing or checking of its own, so a value that was never set reads as 0, false or null.
 */
package com.belvato.homecareservices.esignature.entities;

import java.io.Serializable;

/**
 * One product line of a prescription. Clinic.parseJSON fills it from a "lineItems" entry; the
 * name comes from the "description" key.
 */
public class LineItem implements Serializable {

	/**
	 * Fixed so that a serialized LineItem stays readable after compatible changes to the class;
	 * changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 4129317640382651922L;

	/**
	 * The int fields start at 0, which callers cannot tell apart from a real 0 that was set.
	 */
	private int daysReserved;
	private int maxQuantity;
	private String name;
	private int orderFrequency;
	/**
	 * Stored as text, unlike the int counts around it, so it is kept exactly as given and never
	 * parsed here.
	 */
	private String packFactor;
	private String productCode;
	private String unitOfMeasure;
	/**
	 * Unsigned items are highlighted on the detail screens.
	 */
	private boolean signed;

	/**
	 * @return the days reserved
	 */
	public int getDaysReserved() {
		return daysReserved;
	}

	/**
	 * @param daysReserved
	 *            the days reserved to set
	 */
	public void setDaysReserved(int daysReserved) {
		this.daysReserved = daysReserved;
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
	 * @return the name (the product description)
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the order frequency
	 */
	public int getOrderFrequency() {
		return orderFrequency;
	}

	/**
	 * @param orderFrequency
	 *            the order frequency to set
	 */
	public void setOrderFrequency(int orderFrequency) {
		this.orderFrequency = orderFrequency;
	}

	/**
	 * @return the pack factor
	 */
	public String getPackFactor() {
		return packFactor;
	}

	/**
	 * @param packFactor
	 *            the pack factor to set
	 */
	public void setPackFactor(String packFactor) {
		this.packFactor = packFactor;
	}

	/**
	 * @return the product code
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * @param productCode
	 *            the product code to set
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	/**
	 * @return the unit of measure
	 */
	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	/**
	 * @param unitOfMeasure
	 *            the unit of measure to set
	 */
	public void setUnitOfMeasure(String unitOfMeasure) {
		this.unitOfMeasure = unitOfMeasure;
	}

	/**
	 * @return true if the item is signed
	 */
	public boolean isSigned() {
		return signed;
	}

	/**
	 * @param signed
	 *            the signed state to set
	 */
	public void setSigned(boolean signed) {
		this.signed = signed;
	}

}
