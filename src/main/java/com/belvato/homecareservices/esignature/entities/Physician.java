/*
 * Represents a physician with id, key, name and a list of clinic ids, and builds a list of them
 * from a JSON array. Parsing stops at the first entry that fails, logs the error and returns the
 * physicians read so far.
 */
package com.belvato.homecareservices.esignature.entities;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Physician implements Serializable {

	private static final long serialVersionUID = -8571508273950930690L;
	
	private String id;
	private String key;
	private String name;
	/**
	 * Raw list holding clinic ids as strings, as parseResponse fills it.
	 */
	private ArrayList clinics = new ArrayList();
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the name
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
	 * @return the clinic ids
	 */
	public ArrayList getClincs() {
		return clinics;
	}
	
	public void setClinics(ArrayList clinics)
	{
		this.clinics = clinics;
	}

	/**
	 * Reads id, key and name as strings for each element. The try covers the whole loop, so if,
	 * e.g., the third element lacks "key", the result holds only the first two.
	 */
	public static ArrayList<Physician> parseResponse(JSONArray jsonArray) {
		ArrayList<Physician> physicians = new ArrayList<Physician>();
		try {
			JSONObject physicianJSON;
			Physician physician;
			for (int i = 0; i < jsonArray.length(); i++) {
				physicianJSON = jsonArray.getJSONObject(i);
				physician = new Physician();
				
				physician.id = physicianJSON.getString("id");
				
				physician.key = physicianJSON.getString("key");				
				
				physician.name = physicianJSON.getString("name");
				
				// "clinicIds" may be a single value or an array
				Object obj = physicianJSON.get("clinicIds");
							
				String objClassName = obj.getClass().getSimpleName();
				
				// A value that is not an array is stored as its string form, giving a one-element
				// list; an array adds each element's string in order.
				if(!objClassName.equalsIgnoreCase("JSONArray") )
				{
						String clinic = physicianJSON.getString("clinicIds");
						
						physician.clinics.add(clinic);
				}
				else {
											
					JSONArray jsonArrayClinics = physicianJSON.getJSONArray("clinicIds");
					
					for(int k=0;k<jsonArrayClinics.length();k++){
						String clinic = jsonArrayClinics.getString(k);
						
						physician.clinics.add(clinic);
					}
				}

				physicians.add(physician);

			}
		} catch (Exception e) {
			Log.d("Physician",
					"parseResponse :: Exception while parsing physician json :: "
							+ e.getMessage());
		}
		return physicians;
	}

	/**
	 * The name is the text produced wherever the object is turned into a string, and it is null
	 * until set.
	 */
	public String toString() {
		return this.name;
	}	
	
	public static long getSerialversionuid(){
		return serialVersionUID;
	}
	
}
