// Stand-in for Tencent COS XML's TransferConfig: transfer settings (none are needed by the on-device store).
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
