package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.util.PEMInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;

/**
 * <b>The CertificateFactory and CertificateFactorySpi class</b>
 * <p><p>
 * This class defines the functionality of a certificate factory, which
 * is used to generate certificate and certificate revocation list (CRL)
 * objects from their encodings.
 * <p><p>
 * A certificate factory for X.509 must return certificates that are an
 * instance of java.security.cert.X509Certificate, and CRLs that are an
 * instance of java.security.cert.X509CRL.

 * <li>The <code>CertificateFactory.getInstance(String type)</code>
 * method can be used to return a CertificateFactory object
 * implementing the specified certificate type. The following is is a
 * CertificateFactory type each provider must implement:
 * <ul><ul><p><code>X.509               X.509 certificates and CRLs</code></p></ul></ul>
 */
public class X509CertificateFactory extends CertificateFactorySpi
{
        /**
         * Generates a certificate object and initializes it with the data
         * read from the input stream inStream.
         *
         * @param     inputStream an input stream with the certificate data.
         * @return    a certificate object initialized with the data
         *            from the input stream.
         */
        public Certificate engineGenerateCertificate (InputStream inputStream)
                throws CertificateException
        {
                InputStream is = null;
                PEMInputStream pemStream = null;

                if (inputStream.markSupported () )
                        is = inputStream;
                else
                        is = new BufferedInputStream (inputStream);

                is.mark (30);

                try {
                        return (new X509CertImpl (is));
                } catch (Exception e) {
                        try { is.reset (); } catch (IOException ioe)
                                                {
                                                        throw new CertificateException (ioe.toString ());
                                                }
                }

                try
                                {
                                        pemStream = new PEMInputStream (is, "CERTIFICATE");
                                        return (new X509CertImpl (pemStream));
                                }
                catch (Exception e)
                        {
                                throw new CertificateException
                                        ("X509CertImpl.decode() :" + e.toString () );
                        }
        }


        /**
         * Returns a collection view of the certificates read
         * from the given input stream. The inStream must contain
         * a PKCS#7 SignedData structure, either DER or PEM encoded.
         *
         * @param     inputStream an input stream with the certificates data.
         * @return    the collection view of the certificates.
         */
        public Collection engineGenerateCertificates (InputStream inputStream)
                throws CertificateException
        {
                InputStream is = null;
                PEMInputStream pemStream = null;

                if (inputStream.markSupported () )
                        is = inputStream;
                else
                        is = new BufferedInputStream (inputStream);

                is.mark (30);
                dummyPKCS7 pkcs7 = new dummyPKCS7 ();

                try {
                        pkcs7.decode (new BERDecoder (is), 0);
                        return (pkcs7.certs.getAsVector ());
                } catch (ASN1Exception e) {
                        try { is.reset (); } catch (IOException ioe)
                                                {
                                                        throw new CertificateException (ioe.toString ());
                                                }
                        try {
                        pemStream = new PEMInputStream (is, "PKCS7");
                        pkcs7.decode (new BERDecoder (pemStream), 0);
                                  }
                        catch (Exception pemEx)
                                {
                                                        throw new CertificateException (pemEx.toString () );
                       }//catch
                        return (pkcs7.certs.getAsVector ());
                }//catch
        }//engineGenerateCertificates ()


        /**
         * Generates a certificate revocation list (CRL) object
         * and initializes it with the data read from the input stream inStream.
         *
         * @param     inputStream an input stream with the CRL data.
         * @return    a certificate revocation list object initialized
         *            with the data from the inputStream.
         */
        public CRL engineGenerateCRL (InputStream inputStream)
                throws CRLException
        {
                InputStream is = null;
                PEMInputStream pemStream = null;

                if (inputStream.markSupported () )
                        is = inputStream;
                else
                        is = new BufferedInputStream (inputStream);

                is.mark (30);

                try {
                        return (new X509CRLImpl (is));
                } catch (Exception e) {
                        try { is.reset (); } catch (IOException ioe)
                                                {
                                                        throw new CRLException (ioe.toString ());
                                                }
                }

                try
                        {
                                pemStream = new PEMInputStream (is, "X509 CRL");
                                return (new X509CRLImpl (pemStream));
                        }
                catch (Exception e)
                        {
                                throw new CRLException
                                        ("X509CRLImpl.decode() :" + e.toString () );
                        }
        }//engineGenerateCRL ()


        /**
         * Returns a collection view of the CRLs read
         * from the given input stream. The inStream must contain
         * a PKCS#7 SignedData structure, either DER or PEM encoded.
         *
         * @param     inputStream an input stream with the CRLs data.
         * @return    the collection view of the CRLs.
         */
        public Collection engineGenerateCRLs (InputStream inputStream)
                throws CRLException
        {
                InputStream is = null;
                PEMInputStream pemStream = null;

                if (inputStream.markSupported () )
                        is = inputStream;
                else
                        is = new BufferedInputStream (inputStream);

                is.mark (30);
                dummyPKCS7 pkcs7 = new dummyPKCS7 ();

                try {
                        pkcs7.decode (new BERDecoder (is), 1);
                        return (pkcs7.crls.getAsVector ());
                } catch (ASN1Exception e) {
                        try { is.reset (); } catch (IOException ioe)
                                                {
                                                        throw new CRLException (ioe.toString ());
                                                }
                        try {
                        pemStream = new PEMInputStream (is, "PKCS7");
                        pkcs7.decode (new BERDecoder (pemStream), 1);
                                  }
                        catch (Exception pemEx)
                                {
                                        throw new CRLException (pemEx.toString () );
                                }
                        return (pkcs7.crls.getAsVector ());
                }

        }//engineGenerateCRLs ()




        protected class dummyPKCS7
        {
                Certificates    certs;
                CRLs                    crls;

                public dummyPKCS7 ()
                {
                        certs = new Certificates ();
                        crls  = new CRLs ();
                }

                public void decode (ASN1Decoder dec, int type) throws ASN1Exception
                {
                        int s = dec.decodeSequence ();
                        String oid = dec.decodeObjectIdentifier().get ();
                        if ("1.2.840.113549.1.7.2".equals (oid) ) {
                                int tag = dec.decodeExplicit (ASN1Tag.makeContextTag (0));
                                int signedData = dec.decodeSequence ();
                                dec.skipNextTag (); // version;
                                dec.skipNextTag (); //digestAlgorithms
                                dec.skipNextTag (); //contentInfo
                                if (!dec.nextIsOptional (ASN1Tag.makeExplicitTag (0) ) ) {
                                        if (type == 0) {
                                                dec.nextIsImplicit (ASN1Tag.makeContextTag (0) );
                                                certs.decode (dec);
                                        } else {
                                                dec.skipNextTag ();
                                        }
                                }
                                if (!dec.nextIsOptional (ASN1Tag.makeExplicitTag (1) ) ) {
                                        if (type == 1) {
                                                dec.nextIsImplicit (ASN1Tag.makeExplicitTag (1) );
                                                crls.decode (dec);
                                        } else {
                                                dec.skipNextTag ();
                                        }
                                }

                                dec.skipNextTag (); //signerInfos

                                dec.endOf (signedData);
                                dec.endOf (tag);
                                dec.endOf (s);
                        } else
                                throw new ASN1Exception ("no Certificates, Crl found");
                }//dummyPKCS7.decode ()
        }//class dummyPKCS7
}
