// Stand-in for the outside ad/offer SDK: the record of an app it had installed.
package com.veltavia.asgodcns.input;

public class InstallRecord {
    final String fileName;

    InstallRecord(String fileName) {
        this.fileName = fileName;
    }
}
