/*
 * Base for HTML builders: subclasses override the hooks, gen runs setAttr, make and close in that
 * order, and p returns the accumulated markup.
 */
package com.melvarix.wasf.common;

public class htmlComponent {
    public StringBuffer rsbf=new StringBuffer();
public htmlComponent() {
}
    public void setAttr(String attr){}
    public void setAttr(){}
    public void make(){}
    public void close(){};
    public void gen() {setAttr();make();close();}
    public final String p() {return rsbf.toString();}
    public void addRow(){}
    public void addRow(String row){}
}
