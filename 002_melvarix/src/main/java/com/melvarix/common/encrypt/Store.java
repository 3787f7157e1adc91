/*
 * Holds a package-private constant key string for the encrypt package.
 */
package com.melvarix.common.encrypt;

class Store
{
    final static String key = "CHANGE_ME";
}
