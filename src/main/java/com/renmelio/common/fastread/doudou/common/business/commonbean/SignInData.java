/*
 * A week of sign-in days plus the server time. It is parcelled as the typed day list, then a
 * presence flag and, when present, the time.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 本周签到数据; other.current_time 为服务器当前时间(秒). 可随路由参数传给签到页
 */
public class SignInData implements Parcelable {
    public List<SignInBeanNew> lists;
    public Other other;

    public SignInData() {
    }

    protected SignInData(Parcel in) {
        lists = in.createTypedArrayList(SignInBeanNew.CREATOR);
        // Flag 1 means an Other follows. Flag 0 leaves other null, so a null Other comes back as
        // null rather than as one with time 0.
        if (in.readInt() == 1) {
            other = new Other();
            other.current_time = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each day is written in SignInBeanNew's own parcel format.
        dest.writeTypedList(lists);
        dest.writeInt(other == null ? 0 : 1);
        if (other != null) {
            dest.writeLong(other.current_time);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignInData> CREATOR = new Creator<SignInData>() {
        @Override
        public SignInData createFromParcel(Parcel in) {
            return new SignInData(in);
        }

        @Override
        public SignInData[] newArray(int size) {
            return new SignInData[size];
        }
    };

    public static class Other {
        public long current_time;
    }
}
