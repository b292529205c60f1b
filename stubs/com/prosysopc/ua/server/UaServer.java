/*
 * Stand-in for the OPC UA SDK's UaServer (served by no registry here): init() builds an
 * Eclipse Milo OpcUaServer from the settings, start() starts it listening on localhost.
 */
package com.prosysopc.ua.server;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.PkiFileBasedCertificateValidator;
import com.prosysopc.ua.UaApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.DefaultTrustListManager;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;
import org.eclipse.milo.opcua.stack.server.security.DefaultServerCertificateValidator;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.transport.security.SecurityMode;

public class UaServer {

	OpcUaServer server;
	private ApplicationIdentity identity;
	private int port;
	private String serverName;
	private SecurityMode[] securityModes;
	private final List<org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy> userTokenPolicies = new ArrayList<>();

	public void setApplicationIdentity(ApplicationIdentity identity) {
		this.identity = identity;
	}

	public void setPort(UaApplication.Protocol protocol, int port) throws UaServerException {
		// The protocol argument is ignored and one port serves every endpoint, unlike the SDK,
		// which keeps a port for each protocol.
		this.port = port;
	}

	// The server name is the path of every endpoint: opc.tcp://localhost:port/serverName
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setSecurityModes(SecurityMode[] securityModes) {
		this.securityModes = securityModes;
	}

	public void addUserTokenPolicy(UserTokenPolicy policy) {
		userTokenPolicies.add(policy.value);
	}

	public void init() throws UaServerException {
		try {
			DefaultTrustListManager trustList = new DefaultTrustListManager(new PkiFileBasedCertificateValidator().getBaseDir());
			Set<EndpointConfiguration> endpoints = new LinkedHashSet<>();
			for (SecurityMode mode : securityModes) {
				endpoints.add(EndpointConfiguration.newBuilder()
						.setBindPort(port)
						.setPath("/" + serverName)
						.setCertificate(identity.certificate)
						.setSecurityPolicy(mode.securityPolicy)
						.setSecurityMode(mode.messageSecurityMode)
						.addTokenPolicies(userTokenPolicies.toArray(new org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy[0]))
						.build());
			}
			server = new OpcUaServer(OpcUaServerConfig.builder()
					.setApplicationName(new org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText(identity.description.getApplicationName().text))
					.setApplicationUri(identity.description.getApplicationUri())
					.setProductUri(identity.description.getProductUri())
					.setEndpoints(endpoints)
					.setCertificateManager(new DefaultCertificateManager(identity.keyPair, identity.certificate))
					.setTrustListManager(trustList)
					.setCertificateValidator(new DefaultServerCertificateValidator(trustList))
					.build());
		} catch (Exception e) {
			throw new UaServerException(e);
		}
	}

	public void start() throws UaServerException {
		try {
			server.startup().get();
		} catch (Exception e) {
			throw new UaServerException(e);
		}
	}

	public NodeManagerRoot getNodeManagerRoot() {
		return new NodeManagerRoot(server);
	}
}
