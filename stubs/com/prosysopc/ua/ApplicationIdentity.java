/*
 * Stand-in for the OPC UA SDK's ApplicationIdentity (served by no registry here): the
 * application's description, key pair and certificate, kept in a PKCS#12 file and made
 * with Eclipse Milo's self-signed certificate builder.
 */
package com.prosysopc.ua;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.eclipse.milo.opcua.sdk.server.util.HostnameUtil;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;
import org.opcfoundation.ua.core.ApplicationDescription;

public class ApplicationIdentity {

	private static final String ALIAS = "identity";

	public final ApplicationDescription description;
	public final KeyPair keyPair;
	public final X509Certificate certificate;

	private ApplicationIdentity(ApplicationDescription description, KeyPair keyPair, X509Certificate certificate) {
		this.description = description;
		this.keyPair = keyPair;
		this.certificate = certificate;
	}

	/**
	 * Loads the certificate and key from privatePath, or creates a self-signed pair there.
	 *
	 * @param addHostName whether the certificate names this machine's host name
	 * @param hostNames further host names for the certificate
	 */
	public static ApplicationIdentity loadOrCreateCertificate(ApplicationDescription description,
			String organisation, String privateKeyPassword, File privatePath, boolean addHostName,
			String[] hostNames) throws SecureIdentityException, IOException {
		File file = new File(privatePath, description.getApplicationName().text + ".pfx");
		char[] password = privateKeyPassword.toCharArray();
		try {
			KeyStore store = KeyStore.getInstance("PKCS12");
			if (file.exists()) {
				try (InputStream in = Files.newInputStream(file.toPath())) {
					store.load(in, password);
				}
				X509Certificate certificate = (X509Certificate) store.getCertificate(ALIAS);
				PrivateKey key = (PrivateKey) store.getKey(ALIAS, password);
				return new ApplicationIdentity(description, new KeyPair(certificate.getPublicKey(), key), certificate);
			}
			KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);
			SelfSignedCertificateBuilder builder = new SelfSignedCertificateBuilder(keyPair)
					.setCommonName(description.getApplicationName().text)
					.setOrganization(organisation)
					.setApplicationUri(description.getApplicationUri());
			if (addHostName) {
				builder.addDnsName(HostnameUtil.getHostname());
			}
			for (String hostName : hostNames) {
				builder.addDnsName(hostName);
			}
			X509Certificate certificate = builder.build();
			store.load(null, password);
			store.setKeyEntry(ALIAS, keyPair.getPrivate(), password, new X509Certificate[] { certificate });
			Files.createDirectories(privatePath.toPath());
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				store.store(out, password);
			}
			return new ApplicationIdentity(description, keyPair, certificate);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new SecureIdentityException(e);
		}
	}
}
