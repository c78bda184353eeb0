// Stand-in for Tencent COS XML's CosXmlClientException: a failure on the client side (e.g. an unreadable source file).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
