/*
 * Pairs one value of a variable with the variable's name so that JAXB can marshal it. FIELD access
 * writes both private fields even though they have no getters.
 */
package dhbw.i4.simulation.taktstrasse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One value change of an OPC variable, sent as XML to m_opcitems.
 *
 * @param <T> the variable's value type
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class OPCDataItem<T> {

	private T value;
	private String name;

	// For JAXB
	public OPCDataItem() {
	}

	/**
	 * The type of value sets the element JAXB writes for it. The name is the key a reader uses to
	 * match the item to its variable.
	 */
	public OPCDataItem(T value, String name) {
		this.value = value;
		this.name = name;
	}
}
