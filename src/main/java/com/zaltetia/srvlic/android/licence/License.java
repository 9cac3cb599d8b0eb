package com.zaltetia.srvlic.android.licence;

/**
 * The three parts of a licence file: the encrypted request, its signature and the certificate path.
 */
final class License {
	private final byte[] encryptRequest;
	private final byte[] signature;
	private final byte[] certificate;

	License(byte[] encryptRequest, byte[] signature, byte[] certificate) {
		this.encryptRequest = encryptRequest;
		this.signature = signature;
		this.certificate = certificate;
	}

	byte[] getEncryptRequest() {
		return encryptRequest;
	}

	byte[] getSignature() {
		return signature;
	}

	byte[] getCertificate() {
		return certificate;
	}
}
