/*
 * Stand-in for the OPC UA stack's UserTokenPolicy (served by no registry here): holds
 * Eclipse Milo's policy.
 */
package org.opcfoundation.ua.core;

import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;

public class UserTokenPolicy {

	public static final UserTokenPolicy ANONYMOUS = new UserTokenPolicy(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS);

	/**
	 * The stub holds Milo's policy where the stack's class has its own policy id and token type
	 * fields.
	 */
	public final org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy value;

	private UserTokenPolicy(org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy value) {
		this.value = value;
	}
}
