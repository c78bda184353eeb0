// Stand-in for Tencent COS XML's TransferManager: uploads and downloads through the given service.
package com.tencent.cos.xml.transfer;

import android.content.Context;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

public class TransferManager {
    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * uploadId is ignored, so nothing resumes; the SDK uses it to continue a multipart upload.
     */
    public COSXMLTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLTask task = new COSXMLTask();
        service.putObjectAsync(new PutObjectRequest(bucket, cosPath, srcPath), task);
        return task;
    }

    public COSXMLTask download(Context context, String bucket, String cosPath, String saveDir, String savedFileName) {
        COSXMLTask task = new COSXMLTask();
        service.getObjectAsync(new GetObjectRequest(bucket, cosPath, saveDir, savedFileName), task);
        return task;
    }
}
