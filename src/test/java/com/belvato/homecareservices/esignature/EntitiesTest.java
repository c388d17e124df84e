/*
 * Unit tests for JSON parsing into entities. One checks that Clinic.parseJSON sorts clinics and
 * prescriptions and reads the signed flag in either form. The other checks that
 * Physician.parseResponse accepts clinicIds either as a single number or as an array.
 */
package com.belvato.homecareservices.esignature;

import static org.junit.Assert.assertEquals;

import com.belvato.homecareservices.esignature.entities.Clinic;
import com.belvato.homecareservices.esignature.entities.LineItem;
import com.belvato.homecareservices.esignature.entities.Physician;
import com.belvato.homecareservices.esignature.entities.Prescription;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EntitiesTest {

    /**
     * Builds one prescription in single-quoted JSON where only the patient names and signed
     * change; signed is inserted without quotes, so it arrives as a JSON number or boolean.
     */
    private static String prescription(String last, String first, String signed) {
        return "{'id':1,'lastUpdateDate':'1','effectiveDate':'2','expirationDate':'3','maxQuantity':4,'litersPerDay':5,"
                + "'firstName':'" + first + "','lastName':'" + last + "','lineItems':[{'daysReserved':1,'maxQuantity':2,"
                + "'description':'d','orderFrequency':3,'packFactor':'4','productCode':'p','unitOfMeasure':'u','signed':" + signed + "}]}";
    }

    /** Clinics by name, prescriptions by last then first name; "signed" as 1/0 or true/false. */
    @Test
    public void clinicParseJsonOrdersAndReadsSigned() throws Exception {
        // Input order is deliberately unsorted: Zeta comes before Alpha, and the patients are Berg
        // Ann, Aho Eva, Berg Al, Cole Bo.
        ArrayList<Clinic> clinics = Clinic.parseJSON("[{'id':2,'name':'Zeta','prescriptions':[]},{'id':1,'name':'Alpha','prescriptions':["
                + prescription("Berg", "Ann", "1") + "," + prescription("Aho", "Eva", "0") + ","
                + prescription("Berg", "Al", "true") + "," + prescription("Cole", "Bo", "false") + "]}]");
        assertEquals("Alpha", clinics.get(0).getName());
        assertEquals("Zeta", clinics.get(1).getName());
        // Sorting by last name puts Aho first, and the tie between the two Bergs is broken by
        // first name (Al before Ann); 1 and true read as true, 0 and false as false.
        String[] names = { "Aho Eva false", "Berg Al true", "Berg Ann true", "Cole Bo false" };
        for (int i = 0; i < 4; i++) {
            Prescription p = clinics.get(0).getPrescriptions().get(i);
            LineItem item = p.getLineItems().get(0);
            assertEquals(names[i], p.getPatient().getLastName() + " " + p.getPatient().getFirstName() + " " + item.isSigned());
            // Every parsed prescription must point back to the clinic that contains it.
            assertEquals(clinics.get(0), p.getClinic());
        }
    }

    /** clinicIds as one number or as an array both give the ids as strings. */
    @Test
    public void physicianParseResponseReadsClinicIds() throws Exception {
        ArrayList<Physician> physicians = Physician.parseResponse(new JSONArray(
                "[{'id':101,'key':'K1','name':'Dr. A','clinicIds':20},{'id':102,'key':'K2','name':'Dr. B','clinicIds':[10,20]}]"));
        assertEquals(2, physicians.size());
        assertEquals("Dr. A", physicians.get(0).toString());
        // A lone number 20 becomes a one-element list of the string "20".
        assertEquals(Arrays.asList("20"), physicians.get(0).getClincs());
        assertEquals(Arrays.asList("10", "20"), physicians.get(1).getClincs());
        // The numeric id 102 is read back as a string.
        assertEquals("102", physicians.get(1).getId());
    }
}
