package com.melvarix.site.hana;

/**
 * The message cipher of the Hana MBS channel (SockManager): Lordara's HanaCipher.
 */
public class HanaCipher extends com.lordara.cs.hanabank.HanaCipher {
}
