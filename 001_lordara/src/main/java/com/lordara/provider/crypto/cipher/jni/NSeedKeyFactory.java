/*
 * Exposes SeedKeyFactory unchanged in the jni package, adding no members.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.SeedKeyFactory;

public class NSeedKeyFactory extends SeedKeyFactory
{
}
