/*
 * Exposes SeedKeyGenerator unchanged in the jni package, adding no members.
 */
package com.lordara.provider.crypto.cipher.jni;

import com.lordara.provider.crypto.cipher.SeedKeyGenerator;

public class NSeedKeyGenerator extends SeedKeyGenerator
{
}
