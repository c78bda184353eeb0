// Stand-in for Tencent COS XML's CosXmlResult: the answer's headers (Last-Modified for a head request).
package com.tencent.cos.xml.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CosXmlResult {
    public final Map<String, List<String>> headers = new HashMap<>();
}
