// Stand-in for Tencent COS XML's CosXmlServiceException: an error answered by the store (e.g. no such key).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
