/*
 * Holds one clinic and physician pairing for a prescription, with public fields that callers read
 * directly.
 */
package com.belvato.homecareservices.esignature.entities;

public class ClinicPhysician{
	
	  public String phyKey;
	  public String clinicName;
	  public String physicianName;
	  public int clinicId;
	  public int physicianId;
	  public int prescriptionID;
	 
	  public ClinicPhysician(String cName, String pName, int cId,int pId,String phykey,int prescriptionid) {
	    this.clinicName = cName;
	    this.physicianName = pName;
	    this.clinicId = cId;
	    this.physicianId = pId;
	    this.phyKey=phykey;
	    this.prescriptionID=prescriptionid;
	  }
	  
	  public int getClinicId(){
	    return clinicId;
	  }

	
		/**
		 * Two entries are equal when their clinic ids match, and otherwise only when they are the
		 * same object; e.g. clinic 5 with physician 1 equals clinic 5 with physician 2. The
		 * adapter's remove and indexOf calls rely on this to find a clinic's pick. A
		 * non-ClinicPhysician argument throws ClassCastException at the cast.
		 */
		public boolean equals(Object o){
			ClinicPhysician otherClinicPhysician = (ClinicPhysician) o;
			return otherClinicPhysician != null && this.clinicId == otherClinicPhysician.clinicId ? true : super.equals(o);
		}

}
