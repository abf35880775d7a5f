/*
 * Assembles and signs an X.509 version 3 certificate with Bouncy Castle. The constructors fill a
 * TBS certificate generator with the serial number, issuer, validity times, subject and public
 * key, and they start an empty extensions generator. build records the signer's algorithm and
 * attaches extensions only when some exist. It then DER-encodes the TBS structure through the
 * signer to get the signature and wraps TBS, algorithm and signature into a Certificate held by an
 * X509CertificateHolder. Each call to build rewrites the generator's signature and extensions
 * fields.
 */
package cert;

import org.bouncycastle.asn1.x500.X500Name;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x509.Time;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.cert.X509CertificateHolder;

import org.bouncycastle.operator.ContentSigner;

public abstract class CertificateBuilder {
    private V3TBSCertificateGenerator tbsBuilder = new V3TBSCertificateGenerator();
    private ExtensionsGenerator extensions;

    public CertificateBuilder(X500Name issuer, BigInteger serialNumber, Time startDate, Time endDate, X500Name subject, SubjectPublicKeyInfo spki) {
        this.tbsBuilder.setSerialNumber(new ASN1Integer(serialNumber));
        this.tbsBuilder.setIssuer(issuer);
        this.tbsBuilder.setStartDate(startDate);
        this.tbsBuilder.setEndDate(endDate);
        this.tbsBuilder.setSubject(subject);
        this.tbsBuilder.setSubjectPublicKeyInfo(spki);
        this.extensions = new ExtensionsGenerator();
    }

    /**
     * Convenience overload that wraps each Date in a Time and delegates to the main
     * constructor.
     */
    public CertificateBuilder(X500Name issuer, BigInteger serialNumber, Date startDate, Date endDate, X500Name subject, SubjectPublicKeyInfo spki) {
        this(issuer, serialNumber, new Time(startDate), new Time(endDate), subject, spki);
    }

    /**
     * The signature covers exactly the DER bytes of the TBS structure. The stream is closed once
     * they are written, and only then is the signature read from the signer.
     */
    private static byte[] signTbsDer(ContentSigner contentSigner, ASN1Object tbsObj) throws IOException {
        OutputStream sOut = contentSigner.getOutputStream();
        tbsObj.encodeTo(sOut, "DER");
        sOut.close();
        return contentSigner.getSignature();
    }

    /**
     * Orders the three parts as the Certificate sequence requires: TBS first, then the signing
     * algorithm, then the signature as a bit string. getInstance parses that sequence back into a
     * Certificate.
     */
    private static Certificate buildCertificate(TBSCertificate tbsCert, AlgorithmIdentifier signAlg, byte[] sig) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbsCert);
        v.add(signAlg);
        v.add(new DERBitString(sig));
        return Certificate.getInstance(new DERSequence(v));
    }

    public X509CertificateHolder build(ContentSigner signer) {
        // The algorithm must be set before generateTBSCertificate because the TBS carries it. The
        // same identifier is written again into the outer certificate.
        this.tbsBuilder.setSignature(signer.getAlgorithmIdentifier());
        if (!this.extensions.isEmpty()) {
            this.tbsBuilder.setExtensions(this.extensions.generate());
        }
        try {
            TBSCertificate tbsCert = this.tbsBuilder.generateTBSCertificate();
            return new X509CertificateHolder(buildCertificate(tbsCert, signer.getAlgorithmIdentifier(), signTbsDer(signer, tbsCert)));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot produce certificate signature");
        }
    }
}
