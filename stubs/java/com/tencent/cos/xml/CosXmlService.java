// Stand-in for Tencent COS XML's CosXmlService: the full client; here the same on-device store as CosXmlSimpleService.
package com.tencent.cos.xml;

import android.content.Context;

public class CosXmlService extends CosXmlSimpleService {
    public CosXmlService(Context context) {
        super(context);
    }
}
