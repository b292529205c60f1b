/*
 * Builds an OPC UA server that listens for OPC TCP on port 9999, publishes the production-line
 * values of a MemoryMap as variables, and then drives an endless simulation loop. The constructor
 * sets up identity and endpoint settings, calls init, creates the node manager and address space,
 * and starts the server last. createAddressSpace stores every variable node it creates in a field
 * of the shared MemoryMap, so any code holding the same map works on the nodes that clients read.
 * runSimulation never returns: it runs one Part thread at a time and waits on a lock that each
 * Part is given.
 */
package dhbw.i4.simulation.taktstrasse;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.PkiFileBasedCertificateValidator;
import com.prosysopc.ua.SecureIdentityException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.UaApplication;
import com.prosysopc.ua.nodes.UaType;
import com.prosysopc.ua.server.NodeManagerUaNode;
import com.prosysopc.ua.server.UaServer;
import com.prosysopc.ua.server.UaServerException;
import com.prosysopc.ua.server.nodes.PlainVariable;
import com.prosysopc.ua.server.nodes.UaObjectNode;
import com.prosysopc.ua.server.nodes.UaObjectTypeNode;
import com.prosysopc.ua.types.opcua.FolderType;
import com.prosysopc.ua.types.opcua.server.FolderTypeNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Random;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Implements an OPC UA server for the Taktstrasse
 *
 */
public class Server {

	private UaServer _server = null;
	NodeManagerUaNode _nodeManager = null;
	Logger _log = LoggerFactory.getLogger(Server.class);
	/**
	 * Supplied by the caller and shared with it; its variable fields are assigned only by
	 * createAddressSpace, during construction.
	 */
	private MemoryMap _memoryMap = null;
	
	/**
	 * Constructs a server instance with a reference to a memory map
	 * 
	 * @param memoryMap	The memory map with all the values
	 */
	public Server(final MemoryMap memoryMap){
		_memoryMap = memoryMap;
		
		_server = new UaServer();
		ApplicationDescription appDesc = new ApplicationDescription();
		appDesc.setApplicationName(new LocalizedText("DHBW Taktstrasse"));
		appDesc.setApplicationUri("urn:localhost:UA:Taktstrasse");
		appDesc.setProductUri("urn.localhost:UA:DHBWTaktstrasse");
		appDesc.setApplicationType(ApplicationType.Server);
		
		PkiFileBasedCertificateValidator validator = new PkiFileBasedCertificateValidator();
		try {
			// The certificate is loaded or created in the "private" folder under the validator's
			// base directory. If loading or creating fails, the exception is only printed,
			// setApplicationIdentity is never reached, and construction goes on.
			_server.setApplicationIdentity(ApplicationIdentity.loadOrCreateCertificate(appDesc, 
					"Example Organization",
					"opcua",
					new File(validator.getBaseDir(), "private"),
					true, new String[]{}));
		} catch (SecureIdentityException | IOException e) {
			e.printStackTrace();
		}
		
		try {
			// A failure in any of these four calls skips the calls after it in this block, and
			// construction still continues.
			_server.setPort(UaApplication.Protocol.OpcTcp, 9999);
			_server.setServerName("OPCUA/Taktstrasse");
			_server.setSecurityModes(SecurityMode.ALL);
			_server.addUserTokenPolicy(UserTokenPolicy.ANONYMOUS);
		} catch (UaServerException e) {
			e.printStackTrace();
		}
		
		try {
			// init() runs before the node manager and address space are created. start() comes
			// only after createAddressSpace, so the variables exist before the server is started.
			// A failure of either ends construction.
			_server.init();
			_log.info("Server up and running.");
		} catch (UaServerException e) {
			throw new IllegalStateException(e);
		}

		// Created only after init(). Its namespace index becomes the namespace of every NodeId
		// built in createAddressSpace.
		_nodeManager = new NodeManagerUaNode(_server, "http://www.organization.example/wi/opcua");
		createAddressSpace();
		
		try {
			_server.start();
			_log.debug("Server started.");
			
		} catch (UaServerException e) {
			throw new IllegalStateException(e);
		}
	}

	private void createAddressSpace(){
		_log.debug("Creating address space ...");
		
		// Every NodeId below uses this index, so two nodes with the same string identifier would
		// clash in the server's namespace.
		int ns = _nodeManager.getNamespaceIndex();
		
		FolderType objectsFolder = _server.getNodeManagerRoot().getObjectsFolder();
		UaType baseObjectType = null;
		try {
			// The base object type is fetched so that the custom device type can be linked as its
			// subtype further down. If the lookup throws, the variable stays null when it reaches
			// that call.
			baseObjectType = _server.getNodeManagerRoot().getType(Identifiers.BaseObjectType);
			_server.getNodeManagerRoot().getType(Identifiers.BaseDataVariableType);
			
		} catch (StatusException e) {
			e.printStackTrace();
		}
		
		// Create a folder
		NodeId myObjectsFolderId = new NodeId(ns, "DHBW Objects");
		// The folder is linked to the standard Objects folder with an Organizes reference, so a
		// client browsing Objects reaches the device through it.
		FolderTypeNode myObjectsFolder = _nodeManager.createInstance(
				FolderTypeNode.class, "DHBW Objects", myObjectsFolderId);
		try {
			_nodeManager.addNodeAndReference(objectsFolder, myObjectsFolder,
					Identifiers.Organizes);
		} catch (StatusException e) {
			e.printStackTrace();
		}
		
		// Create my custom object type
		NodeId myDeviceTypeId = new NodeId(ns, "MyDeviceType");
		// The type's name is given a German locale, while the device instance below uses English.
		UaObjectTypeNode node = new UaObjectTypeNode(_nodeManager, myDeviceTypeId, "MyDeviceType", Locale.GERMAN);
		try {
			_nodeManager.addNodeAndReference(baseObjectType, node, Identifiers.HasSubtype);
		} catch (StatusException e) {
			e.printStackTrace();
		}
		
		// Create an instance of my device type
		NodeId myDeviceId = new NodeId(ns, "S7-1200");
		UaObjectNode myDevice = new UaObjectNode(_nodeManager, myDeviceId, "S7-1200", Locale.ENGLISH);
		// Marks the device as an instance of the custom type created above.
		myDevice.setTypeDefinition(node);
		// Reference the device from the folder as a component
		myObjectsFolder.addReference(myDevice, Identifiers.HasComponent, false);
		
		/* Create the following variables
		 * Lichtschranke 1..5 (Boolean)
		 * Fräsmodul Aktiv (Boolean)
		 * Fräsmodul Drehzahl (Integer)
		 * Bohrmodul Drehzahl (Integer)
		 * Bohrmodul Aktiv (Boolean)
		 * Bohrmodul Temperatur (Double)
		 * Fräsmodul Temperatur (Double)
		 */
		NodeId L1Id = new NodeId(ns, "Lichtschranke 1");
		// Every variable is set up in the same order: create it in this namespace, store it in the
		// MemoryMap, set its data type and type definition, add it as a component of the device,
		// and give it a start value.
		this._memoryMap.L1 = new PlainVariable(_nodeManager, L1Id, "Lichtschranke 1", LocalizedText.NO_LOCALE);
		// Set the datatype and preset default values
		this._memoryMap.L1.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.L1.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.L1);
		// The five light-barrier variables all start as true.
		this._memoryMap.L1.setCurrentValue(true);
		
		NodeId L2Id = new NodeId(ns, "Lichtschranke 2");
		this._memoryMap.L2 = new PlainVariable(_nodeManager, L2Id, "Lichtschranke 2", LocalizedText.NO_LOCALE);
		this._memoryMap.L2.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.L2.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.L2);
		this._memoryMap.L2.setCurrentValue(true);
		
		NodeId L3Id = new NodeId(ns, "Lichtschranke 3");
		this._memoryMap.L3 = new PlainVariable(_nodeManager, L3Id, "Lichtschranke 3", LocalizedText.NO_LOCALE);
		this._memoryMap.L3.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.L3.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.L3);
		this._memoryMap.L3.setCurrentValue(true);
		
		NodeId L4Id = new NodeId(ns, "Lichtschranke 4");
		this._memoryMap.L4 = new PlainVariable(_nodeManager, L4Id, "Lichtschranke 4", LocalizedText.NO_LOCALE);
		this._memoryMap.L4.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.L4.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.L4);
		this._memoryMap.L4.setCurrentValue(true);
		
		NodeId L5Id = new NodeId(ns, "Lichtschranke 5");
		this._memoryMap.L5 = new PlainVariable(_nodeManager, L5Id, "Lichtschranke 5", LocalizedText.NO_LOCALE);
		this._memoryMap.L5.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.L5.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.L5);
		this._memoryMap.L5.setCurrentValue(true);
		
		NodeId MillingId = new NodeId(ns, "Milling");
		// The NodeId string ("Milling") differs from the name passed to the node ("Milling
		// Station"), and clients address the node by the NodeId.
		this._memoryMap.MILLING = new PlainVariable(_nodeManager, MillingId, "Milling Station", LocalizedText.NO_LOCALE);
		this._memoryMap.MILLING.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.MILLING.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.MILLING);
		this._memoryMap.MILLING.setCurrentValue(false);
		
		NodeId MillingSpeedId = new NodeId(ns, "MillingSpeed");
		this._memoryMap.MILLING_SPEED = new PlainVariable(_nodeManager, MillingSpeedId, "Milling Speed", LocalizedText.NO_LOCALE);
		// Integer is declared as the data type, and the speed starts at 0.
		this._memoryMap.MILLING_SPEED.setDataTypeId(Identifiers.Integer);
		this._memoryMap.MILLING_SPEED.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.MILLING_SPEED);
		this._memoryMap.MILLING_SPEED.setCurrentValue(0);
		
		NodeId DrillingSpeedId = new NodeId(ns, "DrillingSpeed");
		this._memoryMap.DRILLING_SPEED = new PlainVariable(_nodeManager, DrillingSpeedId, "Drilling Speed", LocalizedText.NO_LOCALE);
		this._memoryMap.DRILLING_SPEED.setDataTypeId(Identifiers.Integer);
		this._memoryMap.DRILLING_SPEED.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.DRILLING_SPEED);
		this._memoryMap.DRILLING_SPEED.setCurrentValue(0);
		
		NodeId DrillingId = new NodeId(ns, "Drilling");
		this._memoryMap.DRILLING = new PlainVariable(_nodeManager, DrillingId, "Drilling Station", LocalizedText.NO_LOCALE);
		this._memoryMap.DRILLING.setDataTypeId(Identifiers.Boolean);
		this._memoryMap.DRILLING.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.DRILLING);
		this._memoryMap.DRILLING.setCurrentValue(false);
		
		NodeId DrillingHeatId = new NodeId(ns, "Drilling Heat");
		this._memoryMap.DRILLING_HEAT = new PlainVariable(_nodeManager, DrillingHeatId, "Drilling Heat", LocalizedText.NO_LOCALE);
		this._memoryMap.DRILLING_HEAT.setDataTypeId(Identifiers.Double);
		this._memoryMap.DRILLING_HEAT.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.DRILLING_HEAT);
		// The start temperature is random in the range [0, 50) and rounded to two places. For
		// example, nextDouble 0.123456 gives 6.1728, which becomes 6.17.
		this._memoryMap.DRILLING_HEAT.setCurrentValue(round((50*new Random().nextDouble()), 2));
		
		NodeId MillingHeatId = new NodeId(ns, "Milling Heat");
		this._memoryMap.MILLING_HEAT = new PlainVariable(_nodeManager, MillingHeatId, "Milling Heat", LocalizedText.NO_LOCALE);
		this._memoryMap.MILLING_HEAT.setDataTypeId(Identifiers.Double);
		this._memoryMap.MILLING_HEAT.setTypeDefinitionId(Identifiers.BaseDataVariableType);
		myDevice.addComponent(this._memoryMap.MILLING_HEAT);
		// The range here is [0, 90). For example, nextDouble 0.5 gives 45.0.
		this._memoryMap.MILLING_HEAT.setCurrentValue(round((90*new Random().nextDouble()), 2));
	}
	
	/**
	 * Rounds half-up to the given number of decimal places and rejects a negative count with
	 * IllegalArgumentException.
	 */
	private double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    // new BigDecimal(double) takes the exact binary value, so a value that prints as a tie may
	    // round down. For example, 1.005 with places 2 gives 1.0.
	    BigDecimal bd = new BigDecimal(value);
	    bd = bd.setScale(places, RoundingMode.HALF_UP);
	    // The scaled decimal is converted back to a double, so the result is the nearest double,
	    // not an exact decimal. For example, 6.17 is stored as the double closest to it.
	    return bd.doubleValue();
	}
	
	/**
	 * Runs the simulation, starting one production part after the other
	 * 
	 * @param multimode	currently not evaluated
	 */
	public void runSimulation(final boolean multimode) {
		// multimode is not read anywhere in this method.
		_log.debug("Simulation started.");
		
		// A new lock is made for each call and handed to every Part, so only the Parts started by
		// this loop can wake it.
		Object sharedLock = new Object();
		
		while(true){
			// The lock is held while the Part thread is started. If the Part notifies inside a
			// block synchronized on the same lock, that block can only run after wait() has
			// released it, so the notification cannot arrive before the wait begins.
			synchronized (sharedLock) {
				_log.debug("Requesting next production part.");
				Part p = new Part(this._memoryMap, sharedLock);
				Thread t = new Thread(p);
				t.start();
				try {
					_log.debug("Waiting for production line to become ready.");
					// wait() releases the lock and returns after a notify or a spurious wakeup,
					// and the loop then starts the next Part straight away. An interrupt is only
					// printed, and that too leads to another Part being started.
					sharedLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
