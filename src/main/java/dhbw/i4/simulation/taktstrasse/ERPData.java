/*
 * Holds one order record of random numbers, set once in the no-argument constructor (which JAXB
 * also needs to unmarshal) and read only through getters, so a record never changes after it is
 * made.
 */
package dhbw.i4.simulation.taktstrasse;

import java.util.Random;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Order data from the ERP system, made up at random for each Part and sent as XML to m_orders.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ERPData {

	private int orderNumber;
	private int customerNumber;
	// Material numbers above 7500 are the special product (Vollwelle hart)
	private int materialNumber;

	public ERPData() {
		Random rand = new Random();
		// nextInt(900000) gives 0 to 899999, so order numbers run from 100000 to 999999 and always
		// have six digits.
		orderNumber = 100000 + rand.nextInt(900000);
		// Customer numbers run from 1000 to 9999 and always have four digits.
		customerNumber = 1000 + rand.nextInt(9000);
		// Material numbers run from 5000 to 9999, so 7501 to 9999, 2499 of the 5000 values, fall
		// above 7500.
		materialNumber = 5000 + rand.nextInt(5000);
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public int getMaterialNumber() {
		return materialNumber;
	}
}
