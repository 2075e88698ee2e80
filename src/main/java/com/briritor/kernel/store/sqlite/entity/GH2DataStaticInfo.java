package com.briritor.kernel.store.sqlite.entity;

/**
 * One GH2 use record kept until it is uploaded: the use time in whole seconds, the time it
 * started ("yyyy-MM-dd HH:mm:ss") and the gimbal's and handle's versions. The id is the record's
 * row in the database.
 */
public class GH2DataStaticInfo {
    /**
     * Set from the row id that GH2DataStasicInfoHelper.addRecord gets back from insert. -1 means
     * the insert failed.
     */
    private long id;
    private String productModel;
    /**
     * Whole seconds. The table stores this in an INTEGER column.
     */
    private long useTime;
    private int gimbalVersion;
    private int handleVersion;
    /**
     * Kept as text in the pattern given above. The helper orders rows by id, not by this field.
     */
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getGimbalVersion() {
        return gimbalVersion;
    }

    public void setGimbalVersion(int gimbalVersion) {
        this.gimbalVersion = gimbalVersion;
    }

    public int getHandleVersion() {
        return handleVersion;
    }

    public void setHandleVersion(int handleVersion) {
        this.handleVersion = handleVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
