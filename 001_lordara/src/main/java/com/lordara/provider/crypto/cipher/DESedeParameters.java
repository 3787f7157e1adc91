package com.lordara.provider.crypto.cipher;

/**
 * Parameters of DESede in CBC/OFB/CFB: the IV, as DESParameters.
 */
public class DESedeParameters extends DESParameters
{
}
