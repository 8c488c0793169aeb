/*
 * Checks whether a private key belongs to a certificate, using the BCFIPS provider. The key is
 * written out as PEM text and parsed back with Bouncy Castle. The public key recovered from that
 * key pair is then compared with the certificate's public key. The public static check relies on
 * the private PEM helper, and neither needs the lazily created instance that getInstance returns.
 */
package com.adventnet.appmanager.server.framework.certificate;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

public class CertificateUtilFIPS 
{
	private static CertificateUtilFIPS certificateUtil_Fips = null;
	
	private CertificateUtilFIPS() 
	{	
		
	}
	
	public static CertificateUtilFIPS getInstance() 
	{
		if( certificateUtil_Fips == null) 
		{
			certificateUtil_Fips = new CertificateUtilFIPS();
		}
		return certificateUtil_Fips;
	}
	
	/**
	 * Returns true only when the round trip yields a PEMKeyPair whose public half equals the
	 * certificate's key. If the parsed object is of any other type, the answer is false. I/O and
	 * security failures are printed and answered with false instead of being thrown.
	 */
	public static boolean isValidCertificateAndPrivateKey(Certificate certificate, PrivateKey privateKey)
    {        
		PEMParser pemParser = null;
        try 
        {
            PublicKey publicKey = certificate.getPublicKey();   
            String privateKeyPem = convertPrivateKeyToPem(privateKey);
            
            PEMKeyPair keyPair;    
            // The parser reads only the text just produced, so its first object is the key written
            // by convertPrivateKeyToPem.
            pemParser = new PEMParser(new StringReader(privateKeyPem));
            
            Object obj = pemParser.readObject();
            if (obj instanceof PEMKeyPair) 
            {
                keyPair =(PEMKeyPair)obj;
                // Binding the converter to BCFIPS makes that provider build the recovered public
                // key.
                JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter().setProvider("BCFIPS"); 
                PublicKey publicKeyFetchedFromPrivateKey = keyConverter.getPublicKey(keyPair.getPublicKeyInfo());   
                return publicKey.equals(publicKeyFetchedFromPrivateKey);
            }
            else 
            {
                return false;
            }
        }
        catch (IOException | GeneralSecurityException e) 
        {
            e.printStackTrace();
        }
        finally 
        {
        	// Errors on close are swallowed so they cannot replace the result already chosen.
        	try {
        		if(pemParser != null) {
        			pemParser.close();
        		}
			} catch (IOException ex) {
			}
        	
        }
        
        // Reached only after one of the caught exceptions.
        return false;      
    }
	
	private static String convertPrivateKeyToPem(PrivateKey privateKey) throws CertificateException, IOException
	{
		// JcaPEMWriter buffers its output, so close must run before toString. Without it the
		// returned text could be empty or cut short.
		StringWriter stringWriter = new StringWriter();
		JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
		pemWriter.writeObject(privateKey);
		pemWriter.close();

		return stringWriter.toString();
	}
}
