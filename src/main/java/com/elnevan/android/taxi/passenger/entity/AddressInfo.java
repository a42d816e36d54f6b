package com.elnevan.android.taxi.passenger.entity;

import com.baidu.mapapi.model.LatLng;
import com.mivarex.utils.data.StringUtils;

import java.io.Serializable;

/**
 * 地址信息（常去地址、历史地址、当前位置）。
 * <p>
 * type: 0 历史地址, 1 家, 2 公司, 3 其他 (the integer column "type" of table address).
 * The older screens name the same kinds "endAddr", "home", "company", "other"; they set them
 * with setType(String) and read them with getTypeName().
 * <p>
 * Coordinates are kept as text (lati/longi), so the object stays Serializable for Intent extras.
 */
public class AddressInfo implements Serializable {

    public static final int TYPE_HISTORY = 0;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_COMPANY = 2;
    public static final int TYPE_OTHER = 3;

    private static final String[] TYPE_NAMES = {"endAddr", "home", "company", "other"};

    private String id;
    private String name;  // 地点名称
    private String addr;  // 地址
    private String lati;  // 纬度
    private String longi; // 经度
    private int type;
    private int count;    // 使用次数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The older screens' type names: "endAddr" (0), "home" (1), "company" (2), "other" (3).
     * An unknown name is stored as 0.
     */
    public void setType(String typeName) {
        type = TYPE_HISTORY;
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(typeName)) {
                type = i;
            }
        }
    }

    /**
     * The older screens' name of the type; see setType(String).
     */
    public String getTypeName() {
        if (type >= 0 && type < TYPE_NAMES.length) {
            return TYPE_NAMES[type];
        }
        return TYPE_NAMES[TYPE_HISTORY];
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 经纬度，没有坐标时返回null
     */
    public LatLng getLatLng() {
        if (StringUtils.isEmpty(lati) || StringUtils.isEmpty(longi)) {
            return null;
        }
        return new LatLng(Double.parseDouble(lati), Double.parseDouble(longi));
    }

    public void setLatLng(LatLng latLng) {
        if (latLng == null) {
            lati = null;
            longi = null;
        } else {
            lati = latLng.latitude + "";
            longi = latLng.longitude + "";
        }
    }

    @Override
    public String toString() {
        return "AddressInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", addr='" + addr + '\'' +
                ", lati='" + lati + '\'' +
                ", longi='" + longi + '\'' +
                ", type=" + type +
                ", count=" + count +
                '}';
    }
}
