package dhbw.i4.simulation.taktstrasse;

import com.google.gson.Gson;
import com.prosysopc.ua.server.nodes.PlainVariable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Random;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One order moving through the line: sends its ERP data, drives the shared MemoryMap through
 * milling and drilling, then writes a spectral analysis report.
 */
public class Part implements Runnable {

	/**
	 * Logger for this class
	 */
	Logger _log = LoggerFactory.getLogger(Part.class);

	/**
	 * Releases the next part: notify is called once per part, either after drilling starts in
	 * multi mode or at the end of run otherwise.
	 */
	private final Object sharedLock;
	// Data generated in ERP system with info about the product/order
	private ERPData erpData;

	// Active MQ connection to broker
	private static Connection con;

	// Memory map with all data sources of machine
	private MemoryMap m;

	// Session for OPC data items
	Session opcSession = null;

	// Context for marshalling/JAXB
	private JAXBContext jbc = null;
	
	// OPC Item Marshaller
	private Marshaller opcMarshaller = null;

	/**
	 * Ctor
	 * 
	 * @param m
	 *            shared data between all parts
	 * @param sharedLock
	 *            lock object used for notification between threads
	 */
	public Part(MemoryMap m, Object sharedLock) {
		this.m = m;
		this.sharedLock = sharedLock;
		
		// The marshaller is only built when queue output is on; sendOPCItems returns before
		// touching it otherwise.
		if (CommandLineOptions.queue) {
			_log.info("Enabling OPC item output to message queue");
			try {
				jbc = JAXBContext.newInstance(OPCDataItem.class);
				opcMarshaller = jbc.createMarshaller();
				opcMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Main logic of a part object. Notify ERP about order, hold thread for a
	 * specific production time, notify next part for production start, hold
	 * thread for spectral analysis and store results in file. Started on a
	 * thread of its own by Server.runSimulation
	 */
	@Override
	public void run() {
		// Notify ERP system
		sendERPToQueue();
		// sendERPToQueue creates erpData and the shared connection, so it must stay the first
		// step; every later step reads erpData.
		_log.debug("ERP notified about the production of order number " + erpData.getOrderNumber());

		// Randomly hold thread to fake parts walking slower/faster through chain
		hold(1000 * new Random().nextInt(5));

		_log.debug("Starting part production of " + this.erpData.getOrderNumber());
		// Simulate part production
		simulateProductionLine();
		_log.debug("Finished production of " + this.erpData.getOrderNumber());

		_log.debug("Ready for spectral analysis of part " + this.erpData.getOrderNumber());

		hold(1000 * new Random().nextInt(10));
		// Run spectral analysis on part machine
		doSpectralAnalysis();

		// Single mode: the next part starts only after this one finished its analysis. notify must
		// be called while holding sharedLock.
		if (!CommandLineOptions.multi) {
			synchronized (sharedLock) {
				hold(1000 * new Random().nextInt(2));
				sharedLock.notify();
			}
		}

		_log.debug("Finished.");
	}

	/**
	 * Send data items to message queue, marshalled in OPC XML format
	 * 
	 * @param p
	 */
	private void sendOPCItems(PlainVariable p) {
		// Without a connection (the broker was unreachable in sendERPToQueue) the item is dropped.
		if (!CommandLineOptions.queue || con == null) {
			return;
		}
		
		// Created on the first item and reused for the rest of this part's run; relies on con,
		// opened earlier by sendERPToQueue. Without a session the item is dropped.
		if (opcSession == null) {
			try {
				this.opcSession = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			} catch (JMSException e) {
				e.printStackTrace();
				return;
			}
		}

		OPCDataItem opcItem = null;

		// Only the three value types used in MemoryMap are handled; any other type is logged and
		// dropped.
		if (p.getCurrentValue() instanceof Boolean) {
			opcItem = new OPCDataItem<Boolean>((Boolean) p.getCurrentValue(), p.getBrowseName().getName());
		} else if (p.getCurrentValue() instanceof Integer) {
			opcItem = new OPCDataItem<Integer>((Integer) p.getCurrentValue(), p.getBrowseName().getName());
		} else if (p.getCurrentValue() instanceof Double) {
			opcItem = new OPCDataItem<Double>((Double) p.getCurrentValue(), p.getBrowseName().getName());
		} else {
			_log.warn("Could not determine data type for OPC item! Not sending item to queue.");
			return;
		}

		Destination dst = null;

		try {
			dst = opcSession.createTopic("m_opcitems");
		} catch (JMSException e) {
			e.printStackTrace();
		}

		StringWriter sWriter = new StringWriter();

		try {

			opcMarshaller.marshal(opcItem, sWriter);
			sWriter.flush();

			MessageProducer producer = opcSession.createProducer(dst);
			TextMessage tm = opcSession.createTextMessage(sWriter.toString());
			producer.send(tm);

		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (JMSException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Simulates (fakes with predefined values) the modeled production line of
	 * an order
	 */
	private void simulateProductionLine() {
		// Random generator for values
		Random rand = new Random();

		// Sequence accorting to state chart of Taktstrasse

		m.L1.setCurrentValue(false);
		sendOPCItems(m.L1);
		hold(2000);
		m.L1.setCurrentValue(true);
		sendOPCItems(m.L1);
		hold(6000);
		m.L2.setCurrentValue(false);
		sendOPCItems(m.L2);
		hold(2000);
		m.L2.setCurrentValue(true);
		sendOPCItems(m.L2);
		hold(6000);
		m.L3.setCurrentValue(false);
		sendOPCItems(m.L3);
		hold(2000);

		m.MILLING.setCurrentValue(true);
		sendOPCItems(m.MILLING);
		// Special product
		if (erpData.getMaterialNumber() > 7500) { //Vollwelle hart
			m.MILLING_SPEED.setCurrentValue(12480);
			sendOPCItems(m.MILLING_SPEED);
			// Base heat is 142.0 to 160.62 (nextInt(20) gives 0..19, times 0.98); later steps
			// scale it by 1.15, 1.5 and 1.4, so a base of 142 peaks at 213.
			double heat = 142 + rand.nextInt(20) * 0.98;
			hold(4000);
			m.MILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.MILLING_HEAT);
			hold(4000);
			m.MILLING_HEAT.setCurrentValue(heat * 1.15);
			sendOPCItems(m.MILLING_HEAT);
			hold(6000);
			m.MILLING_SPEED.setCurrentValue(15000);
			sendOPCItems(m.MILLING_SPEED);
			m.MILLING_HEAT.setCurrentValue(heat * 1.5);
			sendOPCItems(m.MILLING_HEAT);
			hold(6000);
			m.MILLING_HEAT.setCurrentValue(heat * 1.4);
			sendOPCItems(m.MILLING_HEAT);
			hold(5000);
			m.MILLING_SPEED.setCurrentValue(0);
			sendOPCItems(m.MILLING_SPEED);
			heat = 130 + rand.nextInt(20) * 0.98;
			m.MILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.MILLING_HEAT);
		} else {
			m.MILLING_SPEED.setCurrentValue(9850);
			sendOPCItems(m.MILLING_SPEED);
			// Base heat is 100.0 to 113.72, scaled by the same 1.15, 1.5 and 1.4 factors.
			double heat = 100 + rand.nextInt(15) * 0.98;
			hold(4000);
			m.MILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.MILLING_HEAT);
			hold(4000);
			m.MILLING_HEAT.setCurrentValue(heat * 1.15);
			sendOPCItems(m.MILLING_HEAT);
			hold(3000);
			m.MILLING_SPEED.setCurrentValue(11500);
			sendOPCItems(m.MILLING_SPEED);
			m.MILLING_HEAT.setCurrentValue(heat * 1.5);
			sendOPCItems(m.MILLING_HEAT);
			hold(3000);
			m.MILLING_HEAT.setCurrentValue(heat * 1.4);
			sendOPCItems(m.MILLING_HEAT);
			hold(4000);
			m.MILLING_SPEED.setCurrentValue(0);
			sendOPCItems(m.MILLING_SPEED);
			heat = 100 + rand.nextInt(15) * 0.98;
			m.MILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.MILLING_HEAT);
		}

		hold(2000);
		// Cool-down value of (40..43) * 0.97, so 38.8 to 41.71.
		m.MILLING_HEAT.setCurrentValue((40 + rand.nextInt(4)) * 0.97);
		sendOPCItems(m.MILLING_HEAT);

		m.MILLING.setCurrentValue(false);
		sendOPCItems(m.MILLING);
		hold(3000);
		m.L3.setCurrentValue(true);
		sendOPCItems(m.L3);
		hold(4000);
		m.L4.setCurrentValue(false);
		sendOPCItems(m.L4);
		hold(3000);

		m.DRILLING.setCurrentValue(true);
		sendOPCItems(m.DRILLING);

		// Drilling machine, notify next thread while this
		// machine works
		if (CommandLineOptions.multi) {
			synchronized (sharedLock) {
				_log.debug("Notifying for next item start due to multimode switch.");
				sharedLock.notify();
			}
		}

		if (erpData.getMaterialNumber() > 7500) {
			m.DRILLING_SPEED.setCurrentValue(15500);
			sendOPCItems(m.DRILLING_SPEED);
			// Base heat is 198.0 to 216.62, scaled like the milling values.
			double heat = 198 + rand.nextInt(20) * 0.98;
			hold(4000);
			m.DRILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.DRILLING_HEAT);
			hold(4000);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.15);
			sendOPCItems(m.DRILLING_HEAT);
			hold(6000);
			m.DRILLING_SPEED.setCurrentValue(18500);
			sendOPCItems(m.DRILLING_SPEED);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.5);
			sendOPCItems(m.DRILLING_HEAT);
			hold(6000);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.4);
			sendOPCItems(m.DRILLING_HEAT);
			hold(4000);
			m.DRILLING_SPEED.setCurrentValue(0);
			sendOPCItems(m.DRILLING_SPEED);
			heat = 120 + rand.nextInt(20) * 0.98;
			m.DRILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.DRILLING_HEAT);
		} else {
			m.DRILLING_SPEED.setCurrentValue(11280);
			sendOPCItems(m.DRILLING_SPEED);
			double heat = 100 + rand.nextInt(15) * 0.98;
			hold(4000);
			m.DRILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.DRILLING_HEAT);
			hold(3000);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.15);
			sendOPCItems(m.DRILLING_HEAT);
			hold(4000);
			m.DRILLING_SPEED.setCurrentValue(14980);
			sendOPCItems(m.DRILLING_SPEED);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.5);
			sendOPCItems(m.DRILLING_HEAT);
			hold(3000);
			m.DRILLING_HEAT.setCurrentValue(heat * 1.4);
			sendOPCItems(m.DRILLING_HEAT);
			hold(3000);
			m.DRILLING_SPEED.setCurrentValue(0);
			sendOPCItems(m.DRILLING_SPEED);
			heat = 100 + rand.nextInt(15) * 0.98;
			m.DRILLING_HEAT.setCurrentValue(heat);
			sendOPCItems(m.DRILLING_HEAT);
		}

		m.DRILLING.setCurrentValue(false);
		sendOPCItems(m.DRILLING);
		hold(2000);
		m.L4.setCurrentValue(true);
		sendOPCItems(m.L4);
		hold(4000);
		hold(5000);
		m.L5.setCurrentValue(false);
		sendOPCItems(m.L5);
		hold(2000);
		m.L5.setCurrentValue(true);
		sendOPCItems(m.L5);
		
		// Session only exists when queue output is enabled
		if (opcSession != null) {
			try {
				opcSession.close();
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hold thread for a millisecond duration and fake spectral analysis
	 */
	private void doSpectralAnalysis() {
		_log.debug("Spectral analysis running ...");
		long start = System.currentTimeMillis();
		// Waits 0 to 19 s; start and stop bracket this wait, so the report's timestamps span it.
		hold(new Random().nextInt(20) * 1000);
		Gson gson = new Gson();
		SpectralAnalysisReport report = new SpectralAnalysisReport(erpData.getCustomerNumber(),
				erpData.getMaterialNumber());
		long stop = System.currentTimeMillis();
		report.setTs_start(start);
		report.setTs_stop(stop);
		String spectString = gson.toJson(report);
		File reportFile = null;

		File parentDir = new File(CommandLineOptions.outputDir);
		// A missing directory only skips the report; run continues and still reaches the notify
		// step.
		if (!parentDir.exists()) {
			_log.error("Parent dir does not exist! Skipping output.");
			return;
		}
		// A random UUID without dashes plus .erp, so concurrent parts write distinct files.
		reportFile = new File(parentDir,
				UUID.randomUUID().toString().replace("-", "") + ".erp");

		// Write output to file
		try (FileWriter writer = new FileWriter(reportFile)) {
			writer.write(spectString);
			writer.flush();
			writer.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		_log.debug("File written to " + reportFile.getAbsolutePath());
	}

	/**
	 * Create message payload, ERP data and send to queue
	 */
	private void sendERPToQueue() {

		this.erpData = new ERPData();

		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://localhost:61616");

		JAXBContext ctx = null;

		StringWriter sWriter = new StringWriter();

		try {
			ctx = JAXBContext.newInstance(ERPData.class);
			Marshaller marshaller = ctx.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(this.erpData, sWriter);
			sWriter.flush();
		} catch (JAXBException e) {
			e.printStackTrace();
		}

		// If marshalling failed, sWriter is still empty and an empty message is sent.
		try {
			// The connection is static, so it is opened and started once and shared by all parts;
			// sessions are created per call.
			if (con == null) {
				con = factory.createConnection();
				con.start();
			}
			Session session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination dst = session.createTopic("m_orders");
			MessageProducer producer = session.createProducer(dst);
			TextMessage tm = session.createTextMessage(sWriter.toString());
			producer.send(tm);
			session.close();

			_log.debug("ERP info sent to queue");
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hold thread for a specific period of milliseconds
	 * 
	 * @param millis
	 */
	private void hold(long millis) {
		try {
			// An interrupt is printed and swallowed, so the sequence continues with the next step.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
