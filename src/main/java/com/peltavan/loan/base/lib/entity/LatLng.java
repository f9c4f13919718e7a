/*
 * Serializable holder for a latitude and a longitude as public doubles, both 0.0 until assigned.
 */
package com.peltavan.loan.base.lib.entity;

import java.io.Serializable;

/**
 * 经纬度
 */

public class LatLng implements Serializable {
    private static final long serialVersionUID = 6286977324402907049L;
    public double latitude;
    public double longitude;
}
