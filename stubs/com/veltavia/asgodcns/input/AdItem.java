// Stand-in for the outside ad/offer SDK: one ad of its list.
package com.veltavia.asgodcns.input;

public class AdItem {
    private String url;

    public String getUrl() {
        return url;
    }
}
