// Stand-in for Tencent COS XML's COSXMLTask: a transfer whose result goes to the listener set on it.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * Unlike the SDK's task, this stub transfers nothing; onSuccess and onFail only forward to a set
 * listener.
 */
public class COSXMLTask implements CosXmlResultListener {
    private CosXmlResultListener cosXmlResultListener;

    public CosXmlResultListener getCosXmlResultListener() {
        return cosXmlResultListener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        cosXmlResultListener = listener;
    }

    @Override
    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
        if (cosXmlResultListener != null) cosXmlResultListener.onSuccess(request, result);
    }

    @Override
    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        if (cosXmlResultListener != null) cosXmlResultListener.onFail(request, clientException, serviceException);
    }
}
