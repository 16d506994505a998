/*
 * Serializable holder for a string list, an index into it and a callback string. The accessors
 * only store and return values, so nothing checks that thisIndex lies within imgScrs or that the
 * list is non-null.
 */
package com.rc.health.home.bean;

import java.io.Serializable;
import java.util.List;

public class ImageInfo implements Serializable{

    private int thisIndex;  //当前显示的是第几个图片
    private String jscallback;
    private List<String> imgScrs;


    public int getThisIndex() {
        return thisIndex;
    }

    public void setThisIndex(int thisIndex) {
        this.thisIndex = thisIndex;
    }

    public String getJscallback() {
        return jscallback;
    }

    public void setJscallback(String jscallback) {
        this.jscallback = jscallback;
    }

    public List<String> getImgScrs() {
        return imgScrs;
    }

    public void setImgScrs(List<String> imgScrs) {
        this.imgScrs = imgScrs;
    }

}
