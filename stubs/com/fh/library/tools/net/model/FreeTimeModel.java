/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.net.model;

/** The ad host's app config; the JSON names are the field names. */
public class FreeTimeModel {
    private String F_NO;

    public String getF_NO() {
        return F_NO;
    }
}
