/*
 * Carries one shared post for ShareAdapter's rows and, through Parcelable, across Intents and
 * Bundles. Counters such as read, agree and comment are Strings that the adapter prints as they
 * are. writeToParcel and the Parcel constructor must use the same field order. The nested
 * Imageurls type follows the same rule for its three strings, and the list is written with
 * writeList so readList can rebuild each Imageurls through its CREATOR.
 */
package com.rc.health.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ShareListItem implements Parcelable {

    public String score;
    public String recommend;
    public String collect;
    public String shareid;
    public String sharesubject;
    public String sharetitle;
    public String shareurl;
    public String contenturl;
    public String sharetime;
    public String read;
    public String agree;
    public String comment;//评论数
    public String userid;
    public String username;
    public String sex;
    public String usericon;
    public String userlevel;
    /**
     * May be empty; ShareAdapter shows only the first entry's url.
     */
    public List<Imageurls> imageurls;
  public String sharebody;


    /**
     * One image entry. writeToParcel and the Parcel constructor both use the order height, url,
     * width; changing one without the other swaps values on read.
     */
    public static class Imageurls implements Parcelable {

        public String width;
        public String height;
        public String url;

        @Override
        public int describeContents() {
            // Zero means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.height);
            dest.writeString(this.url);
            dest.writeString(this.width);
        }

        /**
         * Empty constructor so items can be built and filled in field by field.
         */
        public Imageurls() {
        }

        protected Imageurls(Parcel in) {
            this.height = in.readString();
            this.url = in.readString();
            this.width = in.readString();
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild the object; readList in
         * the outer class relies on it.
         */
        public static final Creator<Imageurls> CREATOR = new Creator<Imageurls>() {
            @Override
            public Imageurls createFromParcel(Parcel source) {
                return new Imageurls(source);
            }

            @Override
            public Imageurls[] newArray(int size) {
                // Returns an array of the given size with every slot null.
                return new Imageurls[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcelled layout: eighteen strings, then the image list. The Parcel
        // constructor reads them back in exactly this order, so any new field goes into both at
        // the same position.
        dest.writeString(this.agree);
        dest.writeString(this.collect);
        dest.writeString(this.contenturl);
        dest.writeString(this.read);
        dest.writeString(this.recommend);
        dest.writeString(this.score);
        dest.writeString(this.shareid);
        dest.writeString(this.sharesubject);
        dest.writeString(this.sharetime);
        dest.writeString(this.sharetitle);
        dest.writeString(this.shareurl);
        dest.writeString(this.usericon);
        dest.writeString(this.userid);
        dest.writeString(this.userlevel);
        dest.writeString(this.username);
        dest.writeString(this.sex);
        dest.writeString(this.comment);
        dest.writeString(this.sharebody);
        // writeList stores the size and then each element with its class name, which is why
        // Imageurls must itself be Parcelable.
        dest.writeList(this.imageurls);
    }

    public ShareListItem() {
    }

    /**
     * Called by CREATOR; reads the fields in the order writeToParcel wrote them.
     */
    protected ShareListItem(Parcel in) {
        this.agree = in.readString();
        this.collect = in.readString();
        this.contenturl = in.readString();
        this.read = in.readString();
        this.recommend = in.readString();
        this.score = in.readString();
        this.shareid = in.readString();
        this.sharesubject = in.readString();
        this.sharetime = in.readString();
        this.sharetitle = in.readString();
        this.shareurl = in.readString();
        this.usericon = in.readString();
        this.userid = in.readString();
        this.userlevel = in.readString();
        this.username = in.readString();
        this.sex=in.readString();
        this.comment = in.readString();
        this.sharebody = in.readString();
        // A fresh list is created first because readList appends into an existing one. A null list
        // written by writeList comes back as this empty list, so after a round trip imageurls is
        // never null.
        this.imageurls = new ArrayList<>();
        // The app's class loader is passed so the framework can find the Imageurls class and its
        // CREATOR.
        in.readList(this.imageurls, Imageurls.class.getClassLoader());
    }

    public static final Creator<ShareListItem> CREATOR = new Creator<ShareListItem>() {
        @Override
        public ShareListItem createFromParcel(Parcel source) {
            return new ShareListItem(source);
        }

        @Override
        public ShareListItem[] newArray(int size) {
            return new ShareListItem[size];
        }
    };

    @Override
    public String toString() {
        // Builds a debug string of field names with quoted values; null fields print as null, and
        // imageurls uses the list's own toString.
        final StringBuffer sb = new StringBuffer("{");
        sb.append("\"agree\":\"").append(agree).append('\'');
        sb.append(",\" collect\":'").append(collect).append('\'');
        sb.append(", \"contenturl\":'").append(contenturl).append('\'');
        sb.append(", \"read:\"'").append(read).append('\'');
        sb.append(", \"recommend:\"'").append(recommend).append('\'');
        sb.append(", \"score:\"'").append(score).append('\'');
        sb.append(", \"shareid:\"'").append(shareid).append('\'');
        sb.append(", \"sharesubject:\"'").append(sharesubject).append('\'');
        sb.append(", \"sharetime:\"'").append(sharetime).append('\'');
        sb.append(", \"sharetitle:\"'").append(sharetitle).append('\'');
        sb.append(", \"shareurl:\"'").append(shareurl).append('\'');
        sb.append(", \"usericon:\"'").append(usericon).append('\'');
        sb.append(", \"userid:\"'").append(userid).append('\'');
        sb.append(", \"userlevel\":'").append(userlevel).append('\'');
        sb.append(", \"username:\"'").append(username).append('\'');
        sb.append(", \"imageurls\":").append(imageurls);
        sb.append('}');
        return sb.toString();
    }
}
