/*
 * Parcelable carrier of a request id, result, error code and Bundle payload between activities.
 * Each new instance takes the next id from a process-wide counter. The parcel constructor restores
 * that id, so a response can find the caller's callback.
 */
package com.xiaomi.mgp.sdk.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 界面之间传递的请求/结果数据, 由 ActionTransfor 发出并带回结果
 */
public class DataAction implements Parcelable {

    /**
     * Starts at 1 and is atomic, so instances created at the same time still get distinct ids.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    // 请求标识, 结果按此找回发起请求时登记的回调
    final int id;

    public ActionTransfor.ActionResult result;
    public int errcode;
    public Bundle data;

    public DataAction() {
        this(new Bundle());
    }

    public DataAction(Bundle data) {
        this.id = sNextId.getAndIncrement();
        this.data = data;
    }

    protected DataAction(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: id, result ordinal,
        // errcode, bundle.
        id = in.readInt();
        int ordinal = in.readInt();
        // -1 stands for a null result. For example, CANCEL is written as ordinal 1 and read back
        // as values()[1].
        result = ordinal < 0 ? null : ActionTransfor.ActionResult.values()[ordinal];
        errcode = in.readInt();
        data = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(result == null ? -1 : result.ordinal());
        dest.writeInt(errcode);
        dest.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataAction> CREATOR = new Creator<DataAction>() {
        @Override
        public DataAction createFromParcel(Parcel in) {
            return new DataAction(in);
        }

        @Override
        public DataAction[] newArray(int size) {
            return new DataAction[size];
        }
    };
}
