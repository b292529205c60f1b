/*
 * Stand-in for the OPC UA stack's ApplicationDescription (served by no registry here):
 * the name and URIs that the stand-in UaServer hands on to Eclipse Milo.
 */
package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.LocalizedText;

/**
 * Keeps only the name and two URIs, unlike the standard structure, which also has application
 * type, gateway, discovery profile and discovery URLs.
 */
public class ApplicationDescription {

	private LocalizedText applicationName;
	private String applicationUri;
	private String productUri;

	public LocalizedText getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(LocalizedText applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationUri() {
		return applicationUri;
	}

	public void setApplicationUri(String applicationUri) {
		this.applicationUri = applicationUri;
	}

	public String getProductUri() {
		return productUri;
	}

	public void setProductUri(String productUri) {
		this.productUri = productUri;
	}

	// Milo describes every server as ApplicationType.Server, the only type there is here.
	public void setApplicationType(ApplicationType applicationType) {
	}
}
