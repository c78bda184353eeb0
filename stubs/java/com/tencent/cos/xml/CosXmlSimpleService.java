// Stand-in for Tencent COS XML's CosXmlSimpleService: objects are files under files/cos/<bucket>/<key>;
// results are posted on the main looper.
package com.tencent.cos.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CosXmlSimpleService {
    private final File root;

    public CosXmlSimpleService(Context context) {
        root = new File(context.getFilesDir(), "cos");
    }

    private File object(CosXmlRequest request) {
        return new File(root, request.bucket + "/" + request.cosPath);
    }

    private File existing(CosXmlRequest request) throws CosXmlServiceException {
        File f = object(request);
        if (!f.isFile()) throw new CosXmlServiceException("NoSuchKey " + request.cosPath);
        return f;
    }

    private interface Work {
        void run() throws IOException, CosXmlServiceException;
    }

    /**
     * The work runs on the calling thread before this method returns, and only the listener call
     * is posted to the main looper, whereas the SDK performs the request in the background.
     */
    private void async(CosXmlRequest request, CosXmlResultListener listener, Work work) {
        CosXmlClientException client = null;
        CosXmlServiceException service = null;
        try {
            work.run();
        } catch (IOException e) {
            client = new CosXmlClientException(e.toString(), e);
        } catch (CosXmlServiceException e) {
            service = e;
        }
        CosXmlClientException c = client;
        CosXmlServiceException s = service;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (c == null && s == null) listener.onSuccess(request, new CosXmlResult());
            else listener.onFail(request, c, s);
        });
    }

    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File f = object(request);
            f.getParentFile().mkdirs();
            Files.copy(new File(request.srcPath).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        });
    }

    public void getObjectAsync(GetObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File src = existing(request);
            String name = request.savedFileName != null ? request.savedFileName : src.getName();
            new File(request.savePath).mkdirs();
            Files.copy(src.toPath(), new File(request.savePath, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        });
    }

    public void deleteObjectAsync(DeleteObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> existing(request).delete());
    }

    public CosXmlResult headObject(HeadObjectRequest request) throws CosXmlServiceException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        CosXmlResult result = new CosXmlResult();
        // Only Last-Modified is set; the SDK's head result carries the headers the service sends.
        result.headers.put("Last-Modified", Collections.singletonList(http.format(new Date(existing(request).lastModified()))));
        return result;
    }
}
