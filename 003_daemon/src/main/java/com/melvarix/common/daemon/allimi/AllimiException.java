/*
 * Checked exception named for the Allimi service; it carries an optional message and no cause.
 */
package com.melvarix.common.daemon.allimi;

public class AllimiException extends Exception
{

    private static final long serialVersionUID = 700006417884269688L;

    public AllimiException()
    {
    }

    public AllimiException(String message)
    {
        super(message);
    }

}
