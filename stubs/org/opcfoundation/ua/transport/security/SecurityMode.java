/*
 * Stand-in for the OPC UA stack's SecurityMode (served by no registry here): a security
 * policy of Eclipse Milo with a message security mode.
 */
package org.opcfoundation.ua.transport.security;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;

public class SecurityMode {

	// Every policy that Milo knows: None unsigned, the others signed, and signed and encrypted.
	public static final SecurityMode[] ALL = Arrays.stream(SecurityPolicy.values())
			.flatMap(policy -> policy == SecurityPolicy.None
					? Stream.of(new SecurityMode(policy, MessageSecurityMode.None))
					: Stream.of(new SecurityMode(policy, MessageSecurityMode.Sign),
							new SecurityMode(policy, MessageSecurityMode.SignAndEncrypt)))
			.toArray(SecurityMode[]::new);

	/**
	 * The stub uses Milo's policy and mode types here, unlike the stack's SecurityMode, which uses
	 * the stack's own types.
	 */
	public final SecurityPolicy securityPolicy;
	public final MessageSecurityMode messageSecurityMode;

	private SecurityMode(SecurityPolicy securityPolicy, MessageSecurityMode messageSecurityMode) {
		this.securityPolicy = securityPolicy;
		this.messageSecurityMode = messageSecurityMode;
	}
}
