/*
 * Stand-in for the OPC UA SDK's PkiFileBasedCertificateValidator (served by no registry
 * here): names the PKI folder, under the working directory, that the stand-in UaServer
 * hands to Eclipse Milo's trust list.
 */
package com.prosysopc.ua;

import java.io.File;

public class PkiFileBasedCertificateValidator {

	public File getBaseDir() {
		return new File("PKI/CA");
	}
}
