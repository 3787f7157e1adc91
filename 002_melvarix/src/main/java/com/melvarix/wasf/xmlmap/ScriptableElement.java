package com.melvarix.wasf.xmlmap;

/**
 * Title:        Interface For Script Containing Elements of XMLMap
 */

public interface ScriptableElement
{
    public String getScript();

    public void setScript(String str);

    public String toString();
}
