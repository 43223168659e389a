/*
 * One day's sign-in state that can travel in a Parcel. Both ints are written and read back in the
 * same order, week then signin.
 */
package com.renmelio.common.fastread.doudou.common.business.commonbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一周中某天的签到状态: week 为星期, signin 为 1 或 2 表示已签到
 */
public class SignInBeanNew implements Parcelable {
    public int week;
    public int signin;

    public SignInBeanNew() {
    }

    /**
     * The read order must match writeToParcel; swapping it would put the week value into signin.
     */
    protected SignInBeanNew(Parcel in) {
        week = in.readInt();
        signin = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(week);
        dest.writeInt(signin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignInBeanNew> CREATOR = new Creator<SignInBeanNew>() {
        @Override
        public SignInBeanNew createFromParcel(Parcel in) {
            return new SignInBeanNew(in);
        }

        @Override
        public SignInBeanNew[] newArray(int size) {
            return new SignInBeanNew[size];
        }
    };
}
