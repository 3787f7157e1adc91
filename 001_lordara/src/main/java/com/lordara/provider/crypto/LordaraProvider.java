/*
 * Defines a java.security.Provider whose constructor fills its property table with entries that
 * map service keys of the form Type.Algorithm to implementation class names. It also adds
 * Alg.Alias entries that map another name to a registered one. putBlockCipher derives a whole
 * family of mode, key generator and key factory entries from one algorithm name and one class
 * prefix. Later puts in puts() overwrite some of those entries, so the order of calls matters.
 * getImplementation reads that kind of table from any Provider, follows one alias step per call
 * and instantiates the class it finds by reflection. Loading this class also loads an OID
 * dictionary class in a static initializer, so that class must be on the classpath.
 */
package com.lordara.provider.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * This <code>Provider</code> class supports SEED, RSA, KCDSA, DSA,
 * MD5, SHA1, HAS160 and X9.17 algorithms.
 * <p>
 * These are services of this <code>Provider</code>:
 * <p><tt>
 *  Cipher.SEED/ECB/NoPadding<br />
 *  Cipher.SEED/ECB<br />
 *  Cipher.SEED/CBC<br />
 *  Cipher.SEED/OFB<br />
 *  Cipher.SEED/OFBISO<br />
 *  Cipher.SEED/CFB<br />
 *  Cipher.SEED<br />
 *  Cipher.SEEDecb<br />
 *  Cipher.SEEDcbc<br />
 *  Cipher.SEEDofb<br />
 *  Cipher.SEEDofbiso<br />
 *  Cipher.SEEDofb128<br />
 *  Cipher.SEEDcfb<br />
 *  Cipher.RC4<br />
 *  Cipher.RSA<br />
 *  Cipher.PBEWithSHA1AndSeedcbc<br />
 *  Cipher.PBEWithMD2AndDES<br />
 *  Cipher.PBEWithMD5AndDES<br />
 *  Cipher.PBEWithSHA1AndDES<br />
 *  Cipher.PBEWithMD2AndRC2<br />
 *  Cipher.PBEWithMD5AndRC2<br />
 *  Cipher.PBEWithSHA1AndRC2<br />
 *  Cipher.PBEWithSHAAnd3KeyTripleDES<br />
 *  Cipher.PBEWithSHAAnd2KeyTripleDES<br />
 *  Cipher.PBEWithSHAAnd128BitRC2<br />
 *  Cipher.PBEWithSHAAnd40BitRC2<br />
 *  Cipher.PBES2<br /></tt>
 * <p><tt>
 *  KeyGenerator.SEED<br />
 *  KeyGenerator.SEEDecb<br />
 *  KeyGenerator.SEEDcbc<br />
 *  KeyGenerator.SEEDofb<br />
 *  KeyGenerator.SEEDcfb<br />
 *  KeyGenerator.RC4<br /></tt>
 * <p><tt>
 *  KeyAgreement.DH<br /></tt>
 * <p><tt>
 *  KeyPairGenerator.DH<br />
 *  KeyPairGenerator.DSA<br />
 *  KeyPairGenerator.KCDSA<br /></tt>
 * <p>
 *  This Provider also supports MAC algorithms.
 * <p><tt>
 *  Mac.HMACwithSHA1<br />
 *  Mac.HMACwithMD5<br />
 *  Mac.MACwithDES<br />
 *  Mac.MACwithDESede<br /></tt>
 * <p>
 *  This Provider provides services to digest data
 *  into a digest value.
 * <p><tt>
 *  MessageDigest.SHA-1<br />
 *  Alg.Alias.MessageDigest.SHA1<br />
 *  MessageDigest.MD5<br />
 *  MessageDigest.RIPEMD160<br />
 *  MessageDigest.HAS160<br /></tt>
 * <p>
 *  This Provider provides services to create Signature objects for
 *  digital signature algorithms.
 * <p><tt>
 *  Signature.SHA1withDSA<br />
 *  Signature.MD5withDSA<br />
 *  Signature.NonHashedDSA<br />
 *  Signature.SHA1withKCDSA<br />
 *  Signature.MD5withKCDSA<br />
 *  Signature.HAS160withKCDSA<br />
 *  Signature.MD5withRSA<br />
 *  Signature.SHA1withRSA<br />
 *  Signature.RSA</tt><br />
 * <p>
 *  This Provider provides services to create SecretKeyFactory
 *  objects that convert existing keys into SecretKey objects. <br />
 *  The patterns of strings in the list below mean: <br />
 *    - HMACwithXXX. The alias of HMAC.<br />
 *    - MACwithYYY. The alias of YYY. You can use YYY instead of MACwithYYY. <br />
 * <tt>
 *  SecretKeyFactory.PKCS5<br />
 *  SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES<br />
 *  SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES<br />
 *  SecretKeyFactory.PBEWithSHAAnd128BitRC2<br />
 *  SecretKeyFactory.PBEWithSHAAnd40BitRC2<br />
 *  SecretKeyFactory.RC4<br />
 *  SecretKeyFactory.DESedecbc<br />
 *  SecretKeyFactory.DEScbc<br />
 *  SecretKeyFactory.RC2cbc<br />
 *  SecretKeyFactory.RC5cbc<br />
 *  PBEWithSHA1AndDES<br />
 *  PBEWithMD5AndDES<br />
 *  PBEWithMD2AndDES<br />
 *  PBEWithSHA1AndRC2<br />
 *  PBEWithMD5AndRC2<br />
 *  PBEWithMD2AndRC2<br />
 *  PBEWithHmacSHA1AndDES<br />
 *  PBEWithHmacSHA1AndDESede<br />
 *  HMACwithSHA1<br />
 *  HMACwithMD5<br />
 *  MACwithDES<br />
 *  MACwithDESede</tt>
 */

public final class LordaraProvider extends Provider {


    /**
     * Description passed to the Provider constructor. It is public and not final, so a value
     * assigned before a provider is constructed becomes that instance's info, while instances
     * already built keep the one they were given.
     */
    public static String info =
           "Lordara Security Provider v2.0, SEED, RSA, MD5, SHA1, HAS160, " +
           "support";


    /**
     * Registers a new instance at position 1, the most preferred one, so lookups without an
     * explicit provider try its entries first. Under the JCA contract, insertProviderAt changes
     * nothing and returns -1 when a provider with the same name is already installed, so calling
     * this twice still leaves a single registration.
     */
    public static void addAsProvider() {

        Security.insertProviderAt(new LordaraProvider(), 1);

    }

    public static String getKryptonVersion(){
       // Returns a fixed label that has no link to the numeric version passed to the Provider
       // constructor.
       return "INICrypto4Java nightly 1.1.3";

    }

    public LordaraProvider() {
        // Name, numeric version and info are set by super first, and puts() then writes its
        // entries into the same Provider property table.
        super("Lordara", 2.0, info);
        puts();
    }

    /**
     * Registers one block cipher family. name is the algorithm name callers ask for, and
     * cipher_name is the class name prefix under the cipher package, to which a mode suffix is
     * appended. For example, putBlockCipher("DES", "DES") maps Cipher.DES/CBC to the class
     * cipher.DEScbc, and the alias DEScbc resolves to DES/CBC.
     */
    private void putBlockCipher(String name, String cipher_name) {
        // ECB/NoPadding uses the bare prefix class, while plain /ECB uses the prefix plus ecb, so
        // these two keys name different classes.
        put ("Cipher."+name+"/ECB/NoPadding",
             "com.lordara.provider.crypto.cipher." +cipher_name);
        put ("Cipher."+name+"/ECB",
             "com.lordara.provider.crypto.cipher." +cipher_name+"ecb");
        put ("Cipher."+name+"/CBC",
             "com.lordara.provider.crypto.cipher." +cipher_name+"cbc");
        put ("Cipher."+name+"/OFB",
             "com.lordara.provider.crypto.cipher." +cipher_name+"ofb");
        put ("Cipher."+name+"/OFBISO",
             "com.lordara.provider.crypto.cipher." +cipher_name+"ofbiso");
        put ("Cipher."+name+"/CFB",
             "com.lordara.provider.crypto.cipher." +cipher_name+"cfb");
        // OFB128 and ofb128 both resolve to the OFBISO mode, not to OFB. The bare name resolves to
        // /ECB, so asking for just the name gives the ecb class.
        put ("Alg.Alias.Cipher."+name+"/OFB128", name+"/OFBISO");
        put ("Alg.Alias.Cipher."+name, name+"/ECB");
        put ("Alg.Alias.Cipher."+name+"ecb", name+"/ECB");
        put ("Alg.Alias.Cipher."+name+"cbc", name+"/CBC");
        put ("Alg.Alias.Cipher."+name+"ofb", name+"/OFB");
        put ("Alg.Alias.Cipher."+name+"ofbiso", name+"/OFBISO");
        put ("Alg.Alias.Cipher."+name+"ofb128", name+"/OFBISO");
        put ("Alg.Alias.Cipher."+name+"cfb", name+"/CFB");

        // One key generator class, the prefix plus KeyGenerator, serves every mode. The aliases
        // below cover ECB, CBC, OFB and CFB in both the slash and the lowercase suffix spellings,
        // with no OFBISO spelling.
        put ("KeyGenerator."+name,
             "com.lordara.provider.crypto.cipher."+cipher_name+"KeyGenerator");
        put ("Alg.Alias.KeyGenerator."+name+"/ECB", name);
        put ("Alg.Alias.KeyGenerator."+name+"/CBC", name);
        put ("Alg.Alias.KeyGenerator."+name+"/OFB", name);
        put ("Alg.Alias.KeyGenerator."+name+"/CFB", name);
        put ("Alg.Alias.KeyGenerator."+name+"ecb", name);
        put ("Alg.Alias.KeyGenerator."+name+"cbc", name);
        put ("Alg.Alias.KeyGenerator."+name+"ofb", name);
        put ("Alg.Alias.KeyGenerator."+name+"cfb", name);

        // Same pattern for the secret key factory: the class is the prefix plus KeyFactory, and
        // each of the eight aliases resolves to the bare name.
        put ("SecretKeyFactory."+name,
             "com.lordara.provider.crypto.cipher."+cipher_name+"KeyFactory");
        put ("Alg.Alias.SecretKeyFactory."+name+"/ECB", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"/CBC", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"/OFB", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"/CFB", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"ecb", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"cbc", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"ofb", name);
        put ("Alg.Alias.SecretKeyFactory."+name+"cfb", name);

    }

    private void puts() {

        // SEED
        putBlockCipher("SEED",  "Seed");
        // Adds a padded CBC transformation for SEED backed by a class in the sun subpackage.
        // putBlockCipher writes no PKCS5Padding key, so this entry exists only here.
        put ("Cipher.SEED/CBC/PKCS5Padding",
            "com.lordara.provider.crypto.cipher.sun.Seedcbcpk5");

        // SSSS takes its cipher mode classes from the SSSS prefix. The two puts that follow
        // replace the SecretKeyFactory.SSSS and KeyGenerator.SSSS entries that putBlockCipher just
        // wrote. They must stay after that call, or putBlockCipher would overwrite the Seed key
        // classes with SSSS ones.
        putBlockCipher("SSSS",  "SSSS");
        put ("SecretKeyFactory.SSSS",
            "com.lordara.provider.crypto.cipher.SeedKeyFactory");
        put ("KeyGenerator.SSSS",
            "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

        // SEEDX reuses the SSSS mode classes, so Cipher.SEEDX/CBC maps to cipher.SSSScbc. Its key
        // factory and key generator are again replaced with the Seed ones.
        putBlockCipher("SEEDX", "SSSS");
        put ("SecretKeyFactory.SEEDX",
             "com.lordara.provider.crypto.cipher.SeedKeyFactory");
        put ("KeyGenerator.SEEDX",
             "com.lordara.provider.crypto.cipher.SeedKeyGenerator");

        putBlockCipher("DES",   "DES");
        putBlockCipher("DESede","DESede");
        putBlockCipher("RC2",   "RC2");
        putBlockCipher("RC5",   "RC5");
        putBlockCipher("Rijndael", "Rijndael");

        // AES shares the Rijndael classes, so Cipher.AES/CFB and Cipher.Rijndael/CFB both map to
        // cipher.Rijndaelcfb.
        putBlockCipher("AES", "Rijndael");

        // The prefix carries a subpackage, so the classes land under cipher.jni. For example,
        // Cipher.NSEED/OFB maps to cipher.jni.NSeedofb and the key generator maps to
        // cipher.jni.NSeedKeyGenerator.
        putBlockCipher("NSEED", "jni.NSeed");

        put("Cipher.RC4", "com.lordara.provider.crypto.cipher.RC4");
        put("Cipher.RSA", "com.lordara.provider.crypto.cipher.RSA");
        put("Cipher.PBEWithSHA1AndSeedcbc",
            "com.lordara.vendor.kftc.PBEWithSHA1AndSeedcbc");
        put("Cipher.PBEWithSHA1AndSeedcbcKICA",
            "com.lordara.vendor.kica.PBEWithSHA1AndSeedcbc");
        put("Cipher.PBEWithMD2AndDES",
            "com.lordara.provider.crypto.cipher.PBEWithMD2AndDES");
        put("Cipher.PBEWithMD5AndDES",
            "com.lordara.provider.crypto.cipher.PBEWithMD5AndDES");
        put("Cipher.PBEWithSHA1AndDES",
            "com.lordara.provider.crypto.cipher.PBEWithSHA1AndDES");
        put("Cipher.PBEWithMD2AndRC2",
            "com.lordara.provider.crypto.cipher.PBEWithMD2AndRC2");
        put("Cipher.PBEWithMD5AndRC2",
            "com.lordara.provider.crypto.cipher.PBEWithMD5AndRC2");
        put("Cipher.PBEWithSHA1AndRC2",
            "com.lordara.provider.crypto.cipher.PBEWithSHA1AndRC2");
        put("Cipher.PBEWithSHAAnd3KeyTripleDES",
            "com.lordara.provider.crypto.cipher.PBEWithSHAAnd3KeyTripleDES");
        put("Cipher.PBEWithSHAAnd2KeyTripleDES",
            "com.lordara.provider.crypto.cipher.PBEWithSHAAnd2KeyTripleDES");
        put("Cipher.PBEWithSHAAnd128BitRC2",
            "com.lordara.provider.crypto.cipher.PBEWithSHAAnd128BitRC2");
        put("Cipher.PBEWithSHAAnd40BitRC2",
            "com.lordara.provider.crypto.cipher.PBEWithSHAAnd40BitRC2");

        put ("Cipher.PBES2",
            "com.lordara.provider.crypto.cipher.PBES2");

        put("KeyGenerator.RC4",
            "com.lordara.provider.crypto.cipher.RC4KeyGenerator");

        put("KeyAgreement.DH",
            "com.lordara.provider.crypto.dh.DHKeyAgreement");
        put("KeyAgreement.ESDH",
            "com.lordara.provider.crypto.dh.ESDHKeyAgreement");

        put("KeyPairGenerator.RSA",
            "com.lordara.provider.crypto.rsa.RSAKeyPairGenerator");
        put("KeyPairGenerator.KCDSA",
            "com.lordara.provider.crypto.kcdsa.KCDSAKeyPairGenerator");
        put("KeyPairGenerator.DH",
            "com.lordara.provider.crypto.dh.DHKeyPairGenerator");
        put("KeyPairGenerator.DSA",
            "com.lordara.provider.crypto.dsa.DSAKeyPairGenerator");
        // Lets a key pair generator be requested by a DSA signature name; both aliases resolve to
        // the DSA entry above.
        put("Alg.Alias.KeyPairGenerator.MD5withDSA","DSA");
        put("Alg.Alias.KeyPairGenerator.SHA1withDSA","DSA");

        put("SecretKeyFactory.RC4", "com.lordara.provider.crypto.cipher.RC4KeyFactory");
        put("SecretKeyFactory.PKCS5","com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        // These four names are direct entries, not aliases, and each points at the same class as
        // SecretKeyFactory.PKCS5.
        put("SecretKeyFactory.PBEWithSHAAnd3KeyTripleDES","com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd2KeyTripleDES","com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd128BitRC2","com.lordara.provider.crypto.cipher.PKCS5KeyFactory");
        put("SecretKeyFactory.PBEWithSHAAnd40BitRC2","com.lordara.provider.crypto.cipher.PKCS5KeyFactory");

        put("SecretKeyFactory.DEScbc","com.lordara.provider.crypto.cipher.DESKeyFactory");
        put("SecretKeyFactory.DESedecbc","com.lordara.provider.crypto.cipher.DESedeKeyFactory");
        put("SecretKeyFactory.RC2cbc","com.lordara.provider.crypto.cipher.RC2KeyFactory");
        put("SecretKeyFactory.RC5cbc","com.lordara.provider.crypto.cipher.RC5KeyFactory");
        // From here down to the HMAC entries, every alias resolves to PKCS5, so each of these PBE
        // names is served by PKCS5KeyFactory.
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndDES","PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithSHA1AndRC2","PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndDES","PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD5AndRC2","PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndDES","PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithMD2AndRC2","PKCS5");

        put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDES", "PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede",
     								"PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndDESede3",
     								"PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC2", "PKCS5");
        put("Alg.Alias.SecretKeyFactory.PBEWithHmacSHA1AndRC5", "PKCS5");

        // All three HMAC digest spellings reach this single key factory through aliases to HMAC.
        put("SecretKeyFactory.HMAC", "com.lordara.provider.crypto.mac.HMACKeyFactory");
        put("Alg.Alias.SecretKeyFactory.HMACwithSHA1", "HMAC");
        put("Alg.Alias.SecretKeyFactory.HMACwithMD5", "HMAC");
        put("Alg.Alias.SecretKeyFactory.HMACwithHAS160", "HMAC");

        // MACwithDES and MACwithDESede resolve to the DES and DESede key factories that
        // putBlockCipher registered earlier, so a key for these MACs is built by the block
        // cipher's factory.
        put("Alg.Alias.SecretKeyFactory.MACwithDES", "DES");
        put("Alg.Alias.SecretKeyFactory.MACwithDESede", "DESede");

        put("KeyFactory.RSA", "com.lordara.provider.crypto.rsa.RSAKeyFactory");
        put("KeyFactory.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
        // The KCDSA1 names here and in the parameter and signature entries below map to the same
        // classes as their KCDSA counterparts.
        put("KeyFactory.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAKeyFactory");
        put("KeyFactory.DH", "com.lordara.provider.crypto.dh.DHKeyFactory");
        put("KeyFactory.DSA", "com.lordara.provider.crypto.dsa.DSAKeyFactory");


        // MessageDigests:
        put("MessageDigest.HAS160", "com.lordara.provider.crypto.md.HAS160");
        put("MessageDigest.SHA-1", "com.lordara.provider.crypto.md.SHA1");
        // Only SHA-1 gets an alias; the other digests can be reached only under their registered
        // names.
        put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
        put("MessageDigest.MD5", "com.lordara.provider.crypto.md.MD5");
        put("MessageDigest.RIPEMD160", "com.lordara.provider.crypto.md.RIPEMD160");

        // Parameter Generators:
        put("AlgorithmParameters.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
        put("AlgorithmParameters.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameters");
        put("AlgorithmParameterGenerator.KCDSA", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
        put("AlgorithmParameterGenerator.KCDSA1", "com.lordara.provider.crypto.kcdsa.KCDSAParameterGenerator");
        put("AlgorithmParameters.DSA", "com.lordara.provider.crypto.dsa.DSAParameters");
        put("AlgorithmParameterGenerator.DSA", "com.lordara.provider.crypto.dsa.DSAParameterGenerator");
        put("AlgorithmParameters.DH", "com.lordara.provider.crypto.dh.DHParameters");
        put("AlgorithmParameterGenerator.DH", "com.lordara.provider.crypto.dh.DHParameterGenerator");
        put("AlgorithmParameters.ECDSA", "com.lordara.provider.crypto.ecdsa.ECDSAParameters");
        put("AlgorithmParameters.PBE", "com.lordara.provider.crypto.cipher.PBEParameters");
        put("AlgorithmParameterGenerator.PBE", "com.lordara.provider.crypto.cipher.PBEParameterGenerator");
        put("AlgorithmParameters.DES","com.lordara.provider.crypto.cipher.DESParameters");
        put("Alg.Alias.AlgorithmParameters.DEScbc","DES");
        put("Alg.Alias.AlgorithmParameters.DESofb","DES");
        put("Alg.Alias.AlgorithmParameters.DEScfb","DES");
        put("AlgorithmParameters.DESede","com.lordara.provider.crypto.cipher.DESedeParameters");
        put("Alg.Alias.AlgorithmParameters.DESedecbc","DESede");
        put("Alg.Alias.AlgorithmParameters.DESedeofb","DESede");
        put("Alg.Alias.AlgorithmParameters.DESedecfb","DESede");
        put("AlgorithmParameters.RC2","com.lordara.provider.crypto.cipher.RC2Parameters");
        put("Alg.Alias.AlgorithmParameters.RC2cbc","RC2");
        put("Alg.Alias.AlgorithmParameters.RC2ofb","RC2");
        put("Alg.Alias.AlgorithmParameters.RC2cfb","RC2");
        put("AlgorithmParameters.RC5","com.lordara.provider.crypto.cipher.RC5Parameters");
        put("Alg.Alias.AlgorithmParameters.RC5cbc","RC5");
        put("Alg.Alias.AlgorithmParameters.RC5ofb","RC5");
        put("Alg.Alias.AlgorithmParameters.RC5cfb","RC5");

        // Mac
        put("Mac.HMACwithHAS160", "com.lordara.provider.crypto.mac.HMACwithHAS160");
        put("Mac.HMACwithSHA1", "com.lordara.provider.crypto.mac.HMACwithSHA1");
        // The Hmac spellings are aliases, whereas MACwithTDES below is a separate direct entry
        // naming the same class as MACwithDESede.
        put("Alg.Alias.Mac.HmacSHA1", "HMACwithSHA1");
        put("Mac.HMACwithMD5", "com.lordara.provider.crypto.mac.HMACwithMD5");
        put("Alg.Alias.Mac.HmacMD5", "HMACwithMD5");
        put("Mac.MACwithDES", "com.lordara.provider.crypto.mac.MACwithDES");
        put("Mac.MACwithDESede", "com.lordara.provider.crypto.mac.MACwithDESede");
        put("Mac.MACwithTDES", "com.lordara.provider.crypto.mac.MACwithDESede");
        put("Mac.PBMAC1",
            "com.lordara.provider.crypto.mac.PBMAC1");

        // Signature
        put("Signature.MD5withRSA", "com.lordara.provider.crypto.rsa.MD5withRSA");
        put("Signature.SHA1withRSA", "com.lordara.provider.crypto.rsa.SHA1withRSA");
        put("Signature.RSA", "com.lordara.provider.crypto.rsa.NonHashedRSASignature");
        put("Signature.MD5withDSA", "com.lordara.provider.crypto.dsa.MD5withDSA");
        put("Signature.SHA1withDSA", "com.lordara.provider.crypto.dsa.SHA1withDSA");
        put("Signature.NonHashedDSA", "com.lordara.provider.crypto.dsa.NonHashedDSA");
        put("Signature.SHA1withKCDSA", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
        put("Signature.MD5withKCDSA", "com.lordara.provider.crypto.kcdsa.MD5withKCDSA");
        put("Signature.HAS160withKCDSA", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");
        put("Signature.SHA1withKCDSA1", "com.lordara.provider.crypto.kcdsa.SHA1withKCDSA");
        put("Signature.HAS160withKCDSA1", "com.lordara.provider.crypto.kcdsa.HAS160withKCDSA");


        // Certificate
        put("CertificateFactory.X.509", "com.lordara.x509.X509CertificateFactory");

        // Other
        put("SecureRandom.X9.17", "com.lordara.provider.crypto.random.X9_17");

    }

    /**
     * Get implementation object.
     */
    public static final Object getImplementation
        (String alg, String type, Provider p)
        throws NoSuchAlgorithmException
    {

        // Builds the primary key Type.Algorithm, for example Cipher.SEEDcbc. It reads the class
        // name from the given provider's table, which need not be this provider.
        String key1 = type + "." + alg;
        String className = p.getProperty(key1);

        // A direct entry wins over an alias. Only when the direct entry is absent is
        // Alg.Alias.Type.Algorithm read, and its value is looked up again by recursion. For
        // Cipher.SEEDcbc the alias gives SEED/CBC, the second call finds Cipher.SEED/CBC, and the
        // class cipher.Seedcbc is loaded.
        if (className == null) {
            String key2 ="Alg.Alias." +type+"."+alg;
            String key2_val  = p.getProperty(key2);
            if (key2_val != null){
                return getImplementation(key2_val,type,p);
            }
            // Reached when the name has neither a direct entry nor an alias; the message carries
            // the full type and algorithm.
            throw new NoSuchAlgorithmException
      ("No such entry in provider db :"+type+"."+alg);
        }
        try {
            // Invokes the no-argument constructor reflectively. Any failure is reported as
            // NoSuchAlgorithmException naming the class, including an unknown class, an
            // inaccessible constructor or an exception thrown while constructing. The caught
            // exception is not passed on as a cause.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new NoSuchAlgorithmException
                ("Failed to load "+type+"."+alg+" specified:"+className);
        } 
    }


    // For debugging
    public static void main(String[] args)  {
        // By the time main runs, the static initializer has already loaded the OID dictionary
        // class, so this output means both classes were found.
        System.out.println("LordaraProvider in classpath");
        System.out.println(getKryptonVersion());
    }

    // Cached class of the OID dictionary, loaded on class initialization
    static Class oidDictionaryClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping the missing name
     * in the message. This lets the static initializer call it, since an initializer cannot throw
     * checked exceptions. Class.forName with one argument also initializes the named class.
     */
    static Class classForName(String clsName) {
        try {
            return Class.forName(clsName);
        }catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
       // Runs once, when this class initializes. The field has no initializer and is still null at
       // that point, so the OID dictionary class is loaded here. If that class is missing, the
       // NoClassDefFoundError is an Error and propagates unwrapped, and this provider class then
       // stays unusable for the rest of the run.
       Class clazz = 
            (oidDictionaryClass != null) ? oidDictionaryClass:
            (oidDictionaryClass = classForName("com.lordara.asn1.OIDDictionary"));
    }
}
