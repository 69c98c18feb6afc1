// Stand-in for the outside ad/offer SDK: what its banner does once its page has loaded (not rebuilt).
package com.veltavia.asgodcns.input;

class PageReadyRunnable implements Runnable {
    PageReadyRunnable(PageWebViewClient client) {
    }

    @Override
    public void run() {
    }
}
