/*
 * Maps between a fixed-width character frame and an object's fields, driven by a rule map from
 * field name to an inclusive "start~end" or single "start" index. The parsing constructor and
 * toString walk the same map. They reach each field by reflection through its public
 * getName/setName pair on the object getThis returns, so subclass fields work too. Serialization
 * starts from length zeros, left-pads short values and writes null fields as all zeros.
 */
package com.galneto.newbenelife.su;

import android.util.Log;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.Map;

public abstract class SocketData {
    /**
     * Defaults to "$0", so when the rule map lists retention_1, toString writes those two
     * characters, left-padded with zeros in a wider slot.
     */
    private Object retention_1 = "$0";
    /**
     * Typed Object, so parsing stores the raw substring here through getReturn's fallback case.
     */
    private Object retention_2;
    /**
     * 数据规则，格式="起始下标~结束下标"
     */
    private Map<Object, Object> map;
    /**
     * 平台来源
     */
    private char dataSource = '0';
    /**
     * 数据目标
     */
    private char dataPurpose = '0';
    /**
     * 递增数
     */
    private int dataSerial;
    /**
     * 数据类型标志
     */
    private char dataType = '0';
    /**
     * 控制指令类型
     */
    private char controlCMDType = '0';
    /**
     * 控制指令编号
     */
    private String controlCMD;
    /**
     * 设备序列号
     */
    private String apparatusSerial;
    /**
     * 统一 UUID
     */
    private String uuid;
    /**
     * 数据总长度
     */
    private int length = 64;

    /**
     * 进行数据解析，map为数据等级(即数据规则)
     * @param socketData socket 数据字符串
     * @throws ParseException 解析异常
     */
    public SocketData(String socketData, Map<Object, Object> map) throws ParseException {
        // Each key's capitalized name needs a public getter and a matching setter; the getter's
        // return type chooses both the setter overload and the conversion in getReturn.
        this.map = map;
        try {
            Class<?> clazz = this.getClass();
            // Rules are looked up by key.toString(), so a key whose string form differs from the
            // stored key finds no rule and ends in ParseException.
            for (Object key : map.keySet()) {
                // 获取属性名
                String fieldName = toFirstUp(key.toString());
                // 获得get方法
                Method getMethod = clazz.getMethod("get" + fieldName);
                // 获得属性的类型
                Class<?> fieldType = getMethod.getReturnType();
                // 获得set方法
                Method setMethod = clazz.getMethod("set" + fieldName, fieldType);
                // 获得属性字符串取值
                String[] setPositions = map.get(key.toString()).toString().split("~");
                int startPosition;
                int endPosition;
                String subData;
                // A range is inclusive: "3~5" reads characters 3, 4 and 5 via substring(3, 6); a
                // lone "7" reads only character 7.
                if (setPositions.length == 2) {
                    startPosition = Integer.parseInt(setPositions[0]);
                    endPosition = Integer.parseInt(setPositions[1]);
                    subData = socketData.substring(startPosition, endPosition + 1);
                } else {
                    startPosition = Integer.parseInt(setPositions[0]);
                    subData = socketData.substring(startPosition, startPosition + 1);
                }
                setMethod.invoke(getThis(), getReturn(subData, fieldType));
            }
        } catch (Exception exception) {
            Log.e("SocketData",socketData);
            exception.printStackTrace();
            // Any failure, such as a missing accessor, a non-numeric int slot or a string shorter
            // than a range, is logged with the input and becomes a ParseException at offset 0.
            throw new ParseException("数据解析错误,数据源不对!", 0);
        }
    }


    /**
     * 父类构造函数，使用默认长度64
     * @param map 数据规则
     */
    public SocketData(Map<Object, Object> map) {
        // length keeps its default of 64.
        this.map = map;
    }

    /**
     * 父类构造函数，使用自定义长度
     * @param map    数据规则
     * @param length 长度
     */
    public SocketData(Map<Object, Object> map, int length) {
        this.map = map;
        this.length = length;
    }

    /**
     * 数据转换（解析）
     * @param obj       源数据
     * @param fieldType Class 类
     * @return 目标对象，转换后的数据
     */
    protected Object getReturn(String obj, Class<?> fieldType) {
        // char takes the first character, int and float are parsed, and any other type gets the
        // substring unchanged; an int slot "07" yields 7, while "0a" throws and aborts parsing.
        if ("char".equals(fieldType.getName())) {
            return obj.charAt(0);
        } else if ("int".equals(fieldType.getSimpleName())) {
            return Integer.parseInt(obj);
        } else if ("float".equals(fieldType.getSimpleName())) {
            return Float.parseFloat(obj);
        } else {
            return obj;
        }
    }

    /**
     * Subclasses return themselves; every reflective get and set in this class runs against this
     * result.
     */
    protected abstract <T extends SocketData> T getThis();


    @Override
    public String toString() {
        // Positions no rule covers stay '0' because the buffer starts as length zeros.
        StringBuffer sb = new StringBuffer(createRetention(length));
        try {
            Class<?> clazz = this.getClass();
            // Any exception stops the loop; the trace is printed and the frame built so far is
            // returned, with the remaining slots still zero.
            for (Object key : map.keySet()) {
                // 获取属性名
                String fieldName = toFirstUp(key.toString());
                // 获得get方法
                Method getMethod = clazz.getMethod("get" + fieldName);
                // 获得属性值
                Object object = getMethod.invoke(getThis());
                // 获得位数取值
                String[] setPositions = map.get(key.toString()).toString().split("~");
                int startPosition = Integer.parseInt(setPositions[0]);
                int endPosition = setPositions.length == 2 ? Integer.parseInt(setPositions[1])
                        : startPosition;
                int len = endPosition - startPosition + 1;
                String value;
                // A null value blanks the whole slot. A short one is padded with zeros on the
                // left: controlCMD "01" in a 3-wide slot is written as "001", an int 7 in a 2-wide
                // slot as "07".
                if (object == null) {
                    value = createRetention(len);
                } else if (object.toString().length() < len) {
                    value = createRetention(len - object.toString().length()) + object;
                } else {
                    value = object.toString();
                }
                // For example, controlCMD "2011" in a 3-wide slot that ends before the frame end
                // is written as "201".
                if (value.length() != len && endPosition + 1 < length) {
                    // 超长的值截到位宽, 后面的位不移动
                    value = value.substring(0, len);
                }
                // Only the frame's last slot may take a longer value, which lengthens the frame
                // (the timer command carries its time after the uuid slot this way).
                sb.replace(startPosition, endPosition + 1, value);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 创建空地址
     * @param len 长度
     * @return 由 0 组成的字符串
     */
    private String createRetention(int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // append(int) adds the digit character '0'; a len of 0 or less yields an empty string.
            sb.append(0);
        }
        return sb.toString();
    }

    private String toFirstUp(String value) {
        // "dataSource" becomes "DataSource", giving getDataSource; an empty key throws and fails
        // the enclosing parse or serialize.
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    public Object getRetention_1() {
        return retention_1;
    }

    public void setRetention_1(Object retention_1) {
        this.retention_1 = retention_1;
    }

    public Object getRetention_2() {
        return retention_2;
    }

    public void setRetention_2(Object retention_2) {
        this.retention_2 = retention_2;
    }

    public char getDataSource() {
        return dataSource;
    }

    public void setDataSource(char dataSource) {
        this.dataSource = dataSource;
    }

    public char getDataPurpose() {
        return dataPurpose;
    }

    public void setDataPurpose(char dataPurpose) {
        this.dataPurpose = dataPurpose;
    }

    public int getDataSerial() {
        return dataSerial;
    }

    public void setDataSerial(int dataSerial) {
        this.dataSerial = dataSerial;
    }

    public char getDataType() {
        return dataType;
    }

    public void setDataType(char dataType) {
        this.dataType = dataType;
    }

    public char getControlCMDType() {
        return controlCMDType;
    }

    public void setControlCMDType(char controlCMDType) {
        this.controlCMDType = controlCMDType;
    }

    public String getControlCMD() {
        return controlCMD;
    }

    public void setControlCMD(String controlCMD) {
        this.controlCMD = controlCMD;
    }

    public String getApparatusSerial() {
        return apparatusSerial;
    }

    public void setApparatusSerial(String apparatusSerial) {
        this.apparatusSerial = apparatusSerial;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
