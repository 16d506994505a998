/*
 * Serializable record of one points change, holding its id, source, amount, income flag, time and
 * remark as public fields.
 */
package com.rc.health.helper.domain;

import java.io.Serializable;

public class SourceRecord implements Serializable {

    // 积分记录id
    public int integralid;

    // 积分来源
    public String source;

    // 积分变化值
    public int integral;

    // 是否收入积分
    public int status;

    // 获得积分的时间
    public String createTime;

    //备注
    public String remark;
}
