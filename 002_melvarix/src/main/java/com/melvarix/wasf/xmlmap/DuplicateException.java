/*
 * Checked exception thrown when IMAP or OMAP is given an id it already holds.
 */
package com.melvarix.wasf.xmlmap;

public class DuplicateException extends Exception
{
   public DuplicateException()
   {
      super();
   }

   public DuplicateException(String s)
   {
      super(s);
   }
}
