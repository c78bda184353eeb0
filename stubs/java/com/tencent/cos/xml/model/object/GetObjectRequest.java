// Stand-in for Tencent COS XML's GetObjectRequest: downloads the object into the directory savePath.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class GetObjectRequest extends CosXmlRequest {
    public final String savePath;
    public final String savedFileName;

    public GetObjectRequest(String bucket, String cosPath, String savePath) {
        this(bucket, cosPath, savePath, null);
    }

    public GetObjectRequest(String bucket, String cosPath, String savePath, String savedFileName) {
        super(bucket, cosPath);
        this.savePath = savePath;
        this.savedFileName = savedFileName;
    }
}
