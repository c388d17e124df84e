/*
 * Turns a JSON array of clinics into Clinic objects, each with its prescriptions, patient names
 * and line items built from nested arrays. Every prescription points back to the Clinic being
 * built. Prescriptions are sorted by patient last then first name and clinics by name before the
 * list is returned. A missing or mistyped required field ends the parse with a JSONException,
 * while failures on the three date fields are only logged.
 */
package com.belvato.homecareservices.esignature.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clinic implements Serializable {
	private static final long serialVersionUID = -2624730359770569530L;
	private int id;
	private String name;
	private ArrayList<Prescription> prescriptions;


	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Prescription> getPrescriptions() {
		return this.prescriptions;
	}

	public void setPrescriptions(ArrayList<Prescription> prescription) {
		this.prescriptions = prescription;
	}
	
	/**
	 * Returns clinics sorted by name, each holding prescriptions sorted by patient; an empty input
	 * array gives an empty list.
	 */
	public static ArrayList<Clinic> parseJSON(String responseJSON) throws JSONException{
		
		try{
			
			Clinic objclinic = new Clinic();

			ArrayList<Clinic> listClinic = new ArrayList<Clinic>();

			JSONArray jsonArray;

			jsonArray = new JSONArray(responseJSON);
			for (int countClinic = 0; countClinic < jsonArray.length(); countClinic++) {
					
					// A new Clinic for each element, so the prescriptions built below refer to
					// their own clinic.
					objclinic = new Clinic();
					
					JSONObject p = jsonArray.getJSONObject(countClinic);
					
					// set the clinic name and id
					objclinic.setName(p.getString("name"));
					objclinic.setid(p.getInt("id"));
					 
					JSONArray jsonArray1 = p.getJSONArray("prescriptions");
					
					ArrayList<Prescription> listPrescription = new ArrayList<Prescription>();

					for (int i = 0; i < jsonArray1.length(); i++) {
						Prescription objPrecription = new Prescription();

						JSONObject c = jsonArray1.getJSONObject(i);
						
						objPrecription.setId(c.getInt("id"));
						objPrecription.setClinic(objclinic);
						
						// The dates are read in order, and any failure skips the rest of this
						// block; e.g. a missing effectiveDate leaves that date and expirationDate
						// unset while lastUpdateDate is kept.
						try{
							objPrecription.setLastUpdateDate(c.getString("lastUpdateDate"));
							objPrecription.setEffectiveDate(c.getString("effectiveDate"));
							objPrecription.setExipirationDate(c.getString("expirationDate"));
						}catch(Exception e){
							Log.d("Clinic", "parseJSON :: " + e.getMessage());
						}
						// These fields are outside the try and are required: if one is missing,
						// the JSONException leaves parseJSON.
						objPrecription.setMaxQuantity(c.getInt("maxQuantity"));
						objPrecription.setLitersPerDay(c.getDouble("litersPerDay"));
					
						Patient objPatient = new Patient();
						objPatient.setFirstName(c.getString("firstName"));
						objPatient.setLastName(c.getString("lastName"));
					
						// attach the patient to the prescription
						objPrecription.setPatient(objPatient);

						JSONArray subjsonArray = c.getJSONArray("lineItems");
						ArrayList<LineItem> lineItems = new ArrayList<LineItem>();
						for (int j = 0; j < subjsonArray.length(); j++) {

							JSONObject d = subjsonArray.getJSONObject(j);

							LineItem objLineItem = new LineItem();

							objLineItem.setDaysReserved(d.getInt("daysReserved"));
							objLineItem.setMaxQuantity(d.getInt("maxQuantity"));
							objLineItem.setName(d.getString("description"));
							objLineItem.setOrderFrequency(d.getInt("orderFrequency"));
							objLineItem.setPackFactor(d.getString("packFactor"));
							objLineItem.setProductCode(d.getString("productCode"));
							objLineItem.setUnitOfMeasure(d.getString("unitOfMeasure"));

							// "signed" may arrive as a boolean or as 0/1
							Object obj = d.get("signed");
							String objClassName = obj.getClass()
									.getSimpleName();
							// An Integer value of 1 gives true and any other Integer, such as 0 or
							// 2, gives false; any other type goes through getBoolean, which
							// accepts a boolean or the strings true and false.
							if (!objClassName.equalsIgnoreCase("Integer")) {
								objLineItem.setSigned(d.getBoolean("signed"));
							} else {
								int signed = d.getInt("signed");
								if (signed == 1) {
									objLineItem.setSigned(true);
								} else {
									objLineItem.setSigned(false);
								}
							}
							lineItems.add(objLineItem);
						}
						
						
						objPrecription.setLineItems(lineItems);
						
						listPrescription.add(objPrecription);
					}
					
					Collections.sort(listPrescription, new Comparator<Prescription>(){
						@Override
						public int compare(Prescription s1, Prescription s2) {
							Patient p1 = s1.getPatient();
							Patient p2 = s2.getPatient();
							// String.compareTo orders by character code, so uppercase names sort
							// before lowercase ones; equal last names fall back to first name,
							// e.g. first names "A" and "B" put "A" first.
							int result = p1.getLastName().compareTo(p2.getLastName());
							if(result == 0)
								result = p1.getFirstName().compareTo(p2.getFirstName());
							return result;
						}});
					objclinic.setPrescriptions(listPrescription);
					listClinic.add(objclinic);
					Log.i("arraylist", "Alex::"+listClinic.size());
			}
			Collections.sort(listClinic, new Comparator<Clinic>(){

				@Override
				public int compare(Clinic s1, Clinic s2) {
					// Clinics are ordered by name with the same case-sensitive comparison.
					return s1.getName().compareTo(s2.getName());
					
				}});
			return listClinic;

		}catch(JSONException e){
			throw e;
		}

	}

	public static long getSerialversionuid(){
		return serialVersionUID;
	}

}
