// Stand-in for the outside ad/offer SDK: where its banner requests go (its hidden service address).
package com.veltavia.asgodcns.input;

public class DeviceInfo {
    static String getServerUrl() {
        return ApiConfig.getServiceUrl();
    }

    static String getRequestPath() {
        return ApiConfig.getInitPath();
    }
}
