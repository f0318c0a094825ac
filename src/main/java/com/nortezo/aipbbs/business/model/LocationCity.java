/*
 * JSON model for one area entry, an id and a display name, both kept as strings with read-only
 * access.
 */
package com.nortezo.aipbbs.business.model;

/**
 * 地区 (seller_store/get_area_by_id: datas[])
 */
public class LocationCity {

    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
