/*
 * Concrete SocketData whose getThis returns itself, letting the reflective parse and serialize
 * code in SocketData reach its accessors; serialized frames end with a newline.
 */
package com.galneto.newbenelife.su;

import java.text.ParseException;
import java.util.Map;

public class BaseSocketData extends SocketData {

    public BaseSocketData(Map<Object, Object> map, int length) {
        super(map, length);
    }

    public BaseSocketData(Map<Object, Object> map) {
        // 64 equals SocketData's default length.
        super(map, 64);
    }

    /**
     * 进行数据解析，map为数据等级(即数据规则)
     *
     * @param socketData socket 数据字符串
     * @throws ParseException 解析异常
     */
    public BaseSocketData(String socketData, Map<Object, Object> map) throws ParseException {
        super(socketData, map);
    }

    @Override
    protected <T extends SocketData> T getThis() {
        return (T) this;
    }

    @Override
    public String toString() {
        return super.toString() + "\n";
    }
}
