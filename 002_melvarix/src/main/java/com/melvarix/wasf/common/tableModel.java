/*
 * Builds an HTML table into rsbf: the opening tag with attributes, then each tableBody's generated
 * markup in array order, then the closing tag. All work happens in the constructor, so p() returns
 * finished markup right after construction.
 */
package com.melvarix.wasf.common;

public class tableModel extends htmlComponent {
    /**
     * When true, setAttr puts a <br> before the table; only the (boolean, tableBody) constructor
     * changes it, and it does so before calling gen so the value takes effect.
     */
    private boolean brflag=true;

public tableModel() {
}

    public tableModel(tableBody tb) {
        tableBody[] h = new tableBody[1];
        h[0] = tb;
        gen("border=1 cellspacing=0 cellpadding=3 width=98% bordercolor='#ffffff' bordercolorlight='#999999' rules='groups'\n", h);
    }

    /**
     * size becomes the percent width, so 80 gives width=80% in place of the default 98%.
     */
    public tableModel(tableBody tb, int size) {
        tableBody[] h = new tableBody[1];
        h[0] = tb;
        gen("border=1 cellspacing=0 cellpadding=3 width="+size+"% bordercolor='#ffffff' bordercolorlight='#999999' rules='groups'\n", h);
    }

    public tableModel(boolean b, tableBody tb) {
        brflag = b;
        tableBody[] h = new tableBody[1];
        h[0] = tb;
        gen("border=1 cellspacing=0 cellpadding=3 width=98% bordercolor='#ffffff' bordercolorlight='#999999' rules='groups'\n", h);
    }

    /**
     * Goes through gen1, so each body is rendered with its gen1 and no closing </table><br> is
     * appended.
     */
    public tableModel(tableBody tb, boolean b) {
        tableBody[] h = new tableBody[1];
        h[0] = tb;
        gen1("border=1 cellspacing=0 cellpadding=3 width=98% bordercolor='#ffffff' bordercolorlight='#999999' rules='groups'\n", h);
    }
    public tableModel(tableBody[] tb) {
        gen("border=1 cellspacing=0 cellpadding=3 width=98% bordercolor='#ffffff' bordercolorlight='#999999' rules='groups'\n", tb);

    }

public tableModel(String attr, tableBody tb) {
    tableBody[] h = new tableBody[1];
    h[0] = tb;
    gen(attr, h);
}

public tableModel(String attr, tableBody[] tb) {
    gen(attr, tb);
}

public void setAttr(String attr) {
    if(brflag)rsbf.append("<br><table "+attr+">\n");
    else
        rsbf.append("<table "+attr+">\n");
}

public void gen(String attr) {setAttr(attr); close();}
public void gen(String attr, tableBody[] tb) {setAttr(attr);make(tb);close();}
public void gen1(String attr, tableBody[] tb) {setAttr(attr);make1(tb);}
/**
 * A null array or a null element throws here, before anything for that body is appended.
 */
public void make1(tableBody[] tb) {for(int i=0;i<tb.length;i++){tb[i].gen1();rsbf.append(tb[i].p()); }}
public void make(tableBody[] tb) {for(int i=0;i<tb.length;i++){tb[i].gen();rsbf.append(tb[i].p());}}
public void close() {  rsbf.append("</table><br>\n");}
}
