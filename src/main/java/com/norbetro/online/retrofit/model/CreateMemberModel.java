/*
 * Builds the member registration body. It holds plain string fields, a boxed birthday, the
 * credentials object, the face icons and the tag ids, each behind a getter and setter. Unlike most
 * models here it is not Serializable. The nested Icon has only a constructor, so its fields are
 * fixed when the Icon is built.
 */
package com.norbetro.online.retrofit.model;

import com.norbetro.online.retrofit.model.member.CredentialModel;
import java.util.List;

/** The body that registers a member. */
public class CreateMemberModel {
    private String storeId;
    private String mobile;
    private String memberCode;
    private String name;
    private String typeId;
    private String sex;
    private String customerId;
    private String status;
    private String brandId;
    /**
     * Boxed Long, so birthday may stay null when it is not given.
     */
    private Long birthday;
    /**
     * Holds a CredentialModel object, stored by reference like the other fields.
     */
    private CredentialModel credentials;
    /**
     * An array, not a List; getIcons returns this same array, so writing into it changes the body.
     */
    private Icon[] icons;
    private List<String> tagIds;
    private String area;
    private String address;
    private String desc;

    /** A face icon of the member; isFav marks the one shown as the avatar. */
    public static class Icon {
        private String id;
        private String faceKey;
        private String ossKey;
        private String url;
        /**
         * isFav has no accessor here; only the constructor sets it.
         */
        private boolean isFav;

        /**
         * Takes all five values at once, in the order id, faceKey, ossKey, url, isFav; swapping
         * the string arguments still compiles but stores them in the wrong fields.
         */
        public Icon(String id, String faceKey, String ossKey, String url, boolean isFav) {
            this.id = id;
            this.faceKey = faceKey;
            this.ossKey = ossKey;
            this.url = url;
            this.isFav = isFav;
        }
    }

    public String getStoreId() { return storeId; }
    public void setStoreId(String storeId) { this.storeId = storeId; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getMemberCode() { return memberCode; }
    public void setMemberCode(String memberCode) { this.memberCode = memberCode; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTypeId() { return typeId; }
    public void setTypeId(String typeId) { this.typeId = typeId; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBrandId() { return brandId; }
    public void setBrandId(String brandId) { this.brandId = brandId; }
    public Long getBirthday() { return birthday; }
    public void setBirthday(Long birthday) { this.birthday = birthday; }
    public CredentialModel getCredentials() { return credentials; }
    public void setCredentials(CredentialModel credentials) { this.credentials = credentials; }
    public Icon[] getIcons() { return icons; }
    public void setIcons(Icon[] icons) { this.icons = icons; }
    /**
     * Returns the held list reference, which may be null.
     */
    public List<String> getTagIds() { return tagIds; }
    public void setTagIds(List<String> tagIds) { this.tagIds = tagIds; }
    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
}
