package com.dralarix.adxsdk;

import java.util.List;

/**
 * 某类事件(logType)发生时逐个 GET 的监测链接
 */
public class ImpressionData {

    public int logType;
    public List<String> urls;
}
