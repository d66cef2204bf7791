package com.bravavik.android.base.data;

import java.io.Serializable;

/**
 * The advertiser's SDK part of a served ad (advertSdkRsp); it is handed on with the download bean
 * as it came.
 */
public class FoxBaseAdvertSdkRspBean implements Serializable {
}
