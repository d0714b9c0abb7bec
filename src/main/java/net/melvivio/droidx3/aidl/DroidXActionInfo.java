package net.melvivio.droidx3.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * executeAction() 파라미터로 사용하는 설정저장용 객체
 */
public class DroidXActionInfo implements Parcelable {

    /**
     * These four flags travel together as one boolean array in the parcel.
     */
    private boolean mNotification = false; // Notification 을 수행할지의 여부
    private boolean mPUASearch = false; // PUA 검색을 수행할지의 여부
    private boolean mLogView = false; // 로그보기를 수행할지의 여부
    private boolean mIntroView = false;        // 소개창 띄우기 여부
    private int iUpdateMaxTime = 0; // 업데이트 최대 대기 시간 설정
    private int iDetailScanType = 0; // 상세 검사 옵션

    /**
     * AIDL을 통해 전달받은 데이터 적용용 Constructor
     */
    private DroidXActionInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * IDroidX3Remote uses this creator to rebuild the object received by executeAction.
     */
    public static final Creator<DroidXActionInfo> CREATOR = new Creator<DroidXActionInfo>() {
        @Override
        public DroidXActionInfo createFromParcel(Parcel in) {
            return new DroidXActionInfo(in);
        }

        @Override
        public DroidXActionInfo[] newArray(int size) {
            return new DroidXActionInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * 기본 Constructor
     */
    public DroidXActionInfo() {
        super();
    }

    public int getUpdateMaxTime() {
        return iUpdateMaxTime;
    }

    public boolean isPUASearch() {
        return mPUASearch;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array and of the two ints after it is the wire format. readFromParcel,
        // and the process on the other side, must follow it exactly.
        dest.writeBooleanArray(new boolean[]{mNotification, mPUASearch, mLogView, mIntroView});
        dest.writeInt(iUpdateMaxTime);
        dest.writeInt(iDetailScanType);
    }

    private void readFromParcel(Parcel in) {
        // The length must be exactly 4. Parcel.readBooleanArray throws when the incoming length
        // differs, so a V2 parcel (6 flags) cannot be read here.
        boolean[] arr = new boolean[4];
        in.readBooleanArray(arr);
        mNotification = arr[0];
        mPUASearch = arr[1];
        mLogView = arr[2];
        mIntroView = arr[3];

        // The ints are read in write order: update time first, then detail scan type.
        iUpdateMaxTime = in.readInt();
        iDetailScanType = in.readInt();
    }

    /**
     * Notification 을 수행할지의 여부를 설정
     *
     * @param bVal true - Notification을 수행, false - Notification 을 수행하지 않음
     */
    public void setNotification(boolean bVal) {
        mNotification = bVal;
    }

    /**
     * PUA 검색을 수행할지의 여부를 설정
     *
     * @param bVal [true - PUA검색을 수행, false - PUA검색을 수행하지 않음]
     */
    public void setPUASearch(boolean bVal) {
        mPUASearch = bVal;
    }

    /**
     * 소개창 표시 여부 설정
     */
    public void setIntroView(boolean bVal) {
        mIntroView = bVal;
    }

    /**
     * 소개창 표시 여부 반환
     */
    public boolean isIntroView() {
        return mIntroView;
    }

    /**
     * 상세검사 옵션을 반환
     */
    public int getDetailScanType() {
        return iDetailScanType;
    }

    /**
     * Notification 기능을 수행할지의 여부를 반환
     *
     * @return [true - Notification을 수행, false - Notification을 하지 않음]
     */
    public boolean isNotification() {
        return mNotification;
    }

    /**
     * 상세검사 옵션을 설정
     */
    public void setDetailScanType(int iVal) {
        iDetailScanType = iVal;
    }

    /**
     * 업데이트 최대 대기시간 설정
     */
    public void setUpdateMaxTime(int iVal) {
        iUpdateMaxTime = iVal;
    }

    /**
     * 로그 보기 설정
     */
    public void setLogView(boolean bVal) {
        mLogView = bVal;
    }

    /**
     * 로그 보기 여부 반환
     */
    public boolean isLogView() {
        return mLogView;
    }
}
