package com.adventnet.appmanager.server.framework.certificate;

import com.adventnet.appmanager.logging.AMLog;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * Reads attributes out of certificates.
 */
public class CertificateAttributeManager {

	private static final CertificateAttributeManager INSTANCE = new CertificateAttributeManager();

	private CertificateAttributeManager() {
	}

	public static CertificateAttributeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The URL the issuer's certificate can be downloaded from (the "CA Issuers" entry of the
	 * authority information access extension); null when the certificate names none.
	 */
	public String getIntermediateFileLink(X509Certificate certificate) {
		try {
			// getExtensionValue returns the OCTET STRING wrapping the extension, hence the unwrap
			// before parsing.
			byte[] extension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
			if (extension == null) {
				return null;
			}
			ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets());
			for (AccessDescription description : AuthorityInformationAccess.getInstance(value).getAccessDescriptions()) {
				GeneralName location = description.getAccessLocation();
				// Only a CA Issuers entry given as a URI counts, and the first match wins. OCSP
				// entries and other name forms are skipped.
				if (AccessDescription.id_ad_caIssuers.equals(description.getAccessMethod()) && location.getTagNo() == GeneralName.uniformResourceIdentifier) {
					return location.getName().toString();
				}
			}
		} catch (Exception e) {
			// A parse error is logged and gives null, the same as an absent extension.
			AMLog.debug("CertificateAttributeManager.getIntermediateFileLink() | " + e.getMessage()); //No I18N
		}
		return null;
	}
}
