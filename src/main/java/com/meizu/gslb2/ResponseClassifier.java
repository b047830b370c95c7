/*
 * Maps an HTTP status code to the outcome IpInfo uses to score an ip.
 */
package com.meizu.gslb2;

class ResponseClassifier {
    public enum ResponseResult {
        SUCCESS,
        SUCCESS_WEAK,
        ERROR,
        ERROR_WEAK,
    }

    static ResponseResult classify(String domain, int code) {
        ResponseResult result = ResponseResult.ERROR;
        // 200, 304 and any per-domain invalid code count as full success.
        if (code == 200 || code == 304 || GslbConfig.getInstance().isInvalidCode(domain, code)) {
            result = ResponseResult.SUCCESS;
        } else if (code >= 100 && code < 1000) {
            switch (code / 100) {
                case 1:
                case 2:
                case 3:
                    result = ResponseResult.SUCCESS_WEAK;
                    break;
                case 4:
                    if (code == 401 || code == 407) {
                        result = ResponseResult.ERROR_WEAK;
                    }
                    break;
            }
        }
        return result;
    }
}
