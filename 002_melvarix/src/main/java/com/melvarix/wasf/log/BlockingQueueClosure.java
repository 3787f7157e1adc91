/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melvarix.wasf.log;

class BlockingQueueClosure
{
}
