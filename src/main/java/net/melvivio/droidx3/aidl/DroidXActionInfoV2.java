package net.melvivio.droidx3.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * executeAction() 파라미터로 사용하는 설정저장용 객체 (V2)
 */
public class DroidXActionInfoV2 implements Parcelable {

    private boolean mNotification = false; // Notification 을 수행할지의 여부
    private boolean mPUASearch = false;        // PUA 검색을 수행할지의 여부
    private boolean mLogView = false;        // 로그 보기를 수행할지의 여부
    private boolean mIntroView = false;        // 소개창 띄우기 여부
    private int iUpdateMaxTime = 0;

    private int iDetailScanType = 0; // 상세 검사 옵션

    /**
     * detection view modless 여부값.
     */
    private boolean bDefaultRemoveDialogMode = true;

    /**
     * standalone 모드 여부.
     */
    private boolean bStandaloneMode = false;

    /**
     * manager service build version
     */
    private int managerVersion = 0;

    /**
     * removal option
     */
    private int mRemovalDisplayMode = RemovalDisplayMode.UNDEFINED.getValue();

    /**
     * AIDL을 통해 전달받은 데이터 적용용 Constructor
     */
    private DroidXActionInfoV2(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DroidXActionInfoV2> CREATOR = new Creator<DroidXActionInfoV2>() {

        @Override
        public DroidXActionInfoV2[] newArray(int size) {
            return new DroidXActionInfoV2[size];
        }

        @Override
        public DroidXActionInfoV2 createFromParcel(Parcel source) {
            return new DroidXActionInfoV2(source);
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * 기본 Constructor
     */
    public DroidXActionInfoV2() {
        super();
    }

    /**
     * 바이러스 치료, 격리, 삭제 시 dlg 표기 여부 설정 값 설정
     */
    public void setRemovalDisplayMode(int mode) {
        // Any int is stored and sent as is. No check against RemovalDisplayMode values.
        this.mRemovalDisplayMode = mode;
    }


    /**
     * from AIDL
     */
    private void readFromParcel(Parcel in) {
        // The length must be exactly 6. A V1 parcel with 4 flags makes readBooleanArray throw. A
        // new flag must be added on both sides.
        boolean[] arr = new boolean[6];
        in.readBooleanArray(arr);
        mNotification = arr[0];
        mPUASearch = arr[1];
        mLogView = arr[2];
        mIntroView = arr[3];
        bDefaultRemoveDialogMode = arr[4];
        bStandaloneMode = arr[5];

        // Four ints follow the array in fixed order: update time, detail scan type, manager
        // version, removal mode.
        iUpdateMaxTime = in.readInt();
        iDetailScanType = in.readInt();
        managerVersion = in.readInt();
        mRemovalDisplayMode = in.readInt();
    }

    public void setLogView(boolean logView) {
        this.mLogView = logView;
    }

    /**
     * send to AIDL
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The position of each flag in this array is the wire format read back by readFromParcel.
        dest.writeBooleanArray(new boolean[]{mNotification,
                mPUASearch,
                mLogView,
                mIntroView,
                bDefaultRemoveDialogMode,
                bStandaloneMode});
        dest.writeInt(iUpdateMaxTime);
        dest.writeInt(iDetailScanType);
        dest.writeInt(managerVersion);
        // Any new field goes after this one, on both the write and the read side.
        dest.writeInt(mRemovalDisplayMode);
    }

    /**
     * 소개창 표시 여부 반환
     */
    public boolean isIntroView() {
        return mIntroView;
    }

    public void setManagerVersion(int managerVersion) {
        this.managerVersion = managerVersion;
    }

    /**
     * PUA 검색을 수행할지의 여부를 반환
     *
     * @return [true - PUA검색을 수행, false - PUA검색을 수행하지 않음]
     */
    public boolean isPUASearch() {
        return mPUASearch;
    }

    /**
     * Notification 을 수행할지의 여부를 설정
     *
     * @param bVal true - Notification을 수행, false - Notification 을 수행하지 않음
     */
    public void setNotification(boolean bVal) {
        mNotification = bVal;
    }

    public void setStandaloneMode(boolean standaloneMode) {
        this.bStandaloneMode = standaloneMode;
    }

    public void setbDefaultRemoveDialogMode(boolean bDefaultRemoveDialogMode) {
        this.bDefaultRemoveDialogMode = bDefaultRemoveDialogMode;
    }

    public int getRemovalDisplayMode() {
        return mRemovalDisplayMode;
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
     * 소개창 표시 여부 설정
     */
    public void setIntroView(boolean bVal) {
        mIntroView = bVal;
    }

    /**
     * 버전 반환
     *
     * @return 버전
     */
    public int getManagerVersion() {
        return managerVersion;
    }

    /**
     * 업데이트 최대 대기시간 설정
     */
    public void setUpdateMaxTime(int iVal) {
        iUpdateMaxTime = iVal;
    }

    /**
     * PUA 검색을 수행할지의 여부를 설정
     *
     * @param bVal [true - PUA검색을 수행, false - PUA검색을 수행하지 않음]
     */
    public void setPUASearch(boolean bVal) {
        mPUASearch = bVal;
    }

    public boolean isStandaloneMode() {
        return bStandaloneMode;
    }

    /**
     * 상세검사 옵션을 반환
     */
    public int getDetailScanType() {
        return iDetailScanType;
    }

    /**
     * 상세검사 옵션을 설정
     */
    public void setDetailScanType(int iVal) {
        iDetailScanType = iVal;
    }

    public int getUpdateMaxTime() {
        return iUpdateMaxTime;
    }

    public boolean isbDefaultRemoveDialogMode() {
        return bDefaultRemoveDialogMode;
    }

    /**
     * 로그 보기 여부 반환
     */
    public boolean isLogView() {
        return mLogView;
    }
}
