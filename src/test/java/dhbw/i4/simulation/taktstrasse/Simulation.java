package dhbw.i4.simulation.taktstrasse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * An embedded broker on tcp://localhost:61616 with subscribers on m_orders and m_opcitems, and
 * the Server running its simulation as Main starts it. One per test JVM.
 */
class Simulation {

	final BlockingQueue<String> orders = new LinkedBlockingQueue<>();
	final MemoryMap memoryMap = new MemoryMap();
	private final Server server;

	Simulation(boolean multi, boolean queue, String outputDir, Consumer<String> onOpcItem) throws Exception {
		// These are static fields, so each test overwrites them and they stay set for anything
		// else that runs in this JVM.
		CommandLineOptions.multi = multi;
		CommandLineOptions.queue = queue;
		CommandLineOptions.outputDir = outputDir;

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:61616");
		// The broker must be started before the factory connects to it below.
		broker.start();
		Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		connection.start();
		// A non-durable topic subscriber only receives messages sent after it subscribes, so both
		// subscriptions are made before the Server exists and before start(), and no order or item
		// is missed.
		subscribe(connection, "m_orders", orders::add);
		subscribe(connection, "m_opcitems", onOpcItem);

		server = new Server(memoryMap);
	}

	void start() {
		// It is a daemon thread because runSimulation keeps going; a daemon thread does not keep
		// the test JVM alive once the tests end.
		Thread simulation = new Thread(() -> server.runSimulation(CommandLineOptions.multi));
		simulation.setDaemon(true);
		simulation.start();
	}

	private static void subscribe(Connection connection, String topic, Consumer<String> onText) throws JMSException {
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// Each topic gets its own session. JMS calls the listener on a delivery thread, not the
		// test thread, which is why the orders queue is thread-safe.
		session.createConsumer(session.createTopic(topic)).setMessageListener(message -> {
			try {
				// The cast expects text messages. onMessage cannot throw checked exceptions, so a
				// JMSException from getText is rethrown unchecked.
				onText.accept(((TextMessage) message).getText());
			} catch (JMSException e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
