/*
 * Holds one MEDIUM thumbnail entry, which MedTalkParser fills from the "MEDIUM" key of an upload
 * response's thumbnails object.
 */
package com.quavodor.modules.medtalk.model.data;

public class Thumbnails {
    private MEDIUM MEDIUM;

    public MEDIUM getMEDIUM ()
    {
        return MEDIUM;
    }

    public void setMEDIUM (MEDIUM MEDIUM)
    {
        this.MEDIUM = MEDIUM;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [MEDIUM = "+MEDIUM+"]";
    }
}
