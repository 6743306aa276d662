package com.milevo.toast.file.view.setting.product.catalog.storage;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

/**
 * StorageProductOption:
 * 이 클래스는 저장 공간 상품의 옵션 정보를 담는 모델임.
 * 실행 과정
 * 1. `StorageProductOption` 객체를 생성함.
 * 2. 이 객체는 저장 공간 상품의 다양한 속성(제목, 설명, 용량 등)을 관리함.
 *
 * newBuilder:
 * 이 메소드는 `StorageProductOption` 객체를 생성하기 위한 빌더를 반환함.
 * 실행 과정
 * 1. `Builder.create()`를 호출하여 빌더 객체를 생성.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.create:
 * 이 메소드는 `Builder` 객체를 생성함.
 * 실행 과정
 * 1. `new Builder()`를 호출하여 빌더 객체 생성함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.build:
 * 이 메소드는 빌더 객체로 `StorageProductOption` 객체를 생성함.
 * 실행 과정
 * 1. 새로운 `StorageProductOption` 객체 생성함.
 * 2. 빌더의 필드를 `StorageProductOption` 객체의 필드로 설정함.
 * 3. 생성된 `StorageProductOption` 객체를 반환함.
 *
 * Builder.setIconRes:
 * 이 메소드는 저장 공간 상품의 아이콘 리소스를 설정함.
 * 실행 과정
 * 1. 빌더의 `iconRes` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setDimmedColor:
 * 이 메소드는 저장 공간 상품의 텍스트 색상을 설정함.
 * 실행 과정
 * 1. 빌더의 `textColorRes` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setColor:
 * 이 메소드는 저장 공간 상품의 배경 색상을 설정함.
 * 실행 과정
 * 1. 빌더의 `backgroundColorRes` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setInviteCount:
 * 이 메소드는 초대 인원 수를 설정함.
 * 실행 과정
 * 1. 빌더의 `personCount` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setFree:
 * 이 메소드는 무료 상품 여부를 설정함.
 * 실행 과정
 * 1. 빌더의 `free` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setUsing:
 * 이 메소드는 상품의 사용 중 여부를 설정함.
 * 실행 과정
 * 1. 빌더의 `using` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setTitle:
 * 이 메소드는 상품 제목을 설정함.
 * 실행 과정
 * 1. 빌더의 `title` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setDescription:
 * 이 메소드는 상품 설명을 설정함.
 * 실행 과정
 * 1. 빌더의 `description` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setSku:
 * 이 메소드는 상품의 SKU를 설정함.
 * 실행 과정
 * 1. 빌더의 `sku` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setStorageSize:
 * 이 메소드는 스토리지 용량을 설정함.
 * 실행 과정
 * 1. 빌더의 `storageSize` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * Builder.setCreationCount:
 * 이 메소드는 생성 인원 수를 설정함.
 * 실행 과정
 * 1. 빌더의 `itemCount` 필드를 설정함.
 * 2. 빌더 객체를 반환함.
 *
 * isUsing:
 * 이 메소드는 해당 필드의 값을 반환함.
 * 실행 과정
 * 1. `return using`을 호출하여 `using` 필드의 값 반환함.
 */
public class StorageProductOption {
    /**
     * Fields are written only by Builder.build and exposed only through getters, so an option does
     * not change after it is built.
     */
    @ColorRes private int backgroundColorRes;
    @ColorRes private int textColorRes;
    @DrawableRes private int iconRes;
    private boolean using;
    private boolean free;
    private long creationCount;
    private long personCount;
    private String description;
    private String title;
    private String sku;
    private long storageSize;

    public static Builder newBuilder() {
        return Builder.create();
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns textColorRes, which the builder sets through setDimmedColor.
     */
    public int getDimmedColor() {
        return textColorRes;
    }

    /**
     * Returns backgroundColorRes, set through setColor. The view uses it for text, the top line
     * and the selected background, not only as a background.
     */
    public int getColor() {
        return backgroundColorRes;
    }

    /**
     * Returns personCount, which the builder sets through setInviteCount.
     */
    public long getInviteCount() {
        return personCount;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSku() {
        return sku;
    }

    public long getStorageSize() {
        return storageSize;
    }

    /**
     * Filled from the builder's itemCount, which is set through setCreationCount.
     */
    public long getCreationCount() {
        return creationCount;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isUsing() {
        return using;
    }

    public static final class Builder {
        @ColorRes private int backgroundColorRes;
        @ColorRes private int textColorRes;
        @DrawableRes private int iconRes;
        private long personCount;
        private boolean free;
        private boolean using;
        private long itemCount;
        private long storageSize;
        private String description;
        private String title;
        private String sku;

        /**
         * Instances come only from create or newBuilder.
         */
        private Builder() {

        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Copies every field into a new option, so one builder can build several options. Fields
         * that were never set stay 0, false or null.
         */
        public StorageProductOption build() {
            StorageProductOption option = new StorageProductOption();

            option.title = title;
            option.description = description;
            option.creationCount = itemCount;
            option.free = free;
            option.storageSize = storageSize;
            option.backgroundColorRes = backgroundColorRes;
            option.iconRes = iconRes;
            option.textColorRes = textColorRes;
            option.personCount = personCount;
            option.sku = sku;
            option.using = using;

            return option;
        }

        public Builder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;

            return this;
        }

        public Builder setDimmedColor(@ColorRes int textColor) {
            this.textColorRes = textColor;

            return this;
        }

        public Builder setColor(@ColorRes int backgroundColor) {
            this.backgroundColorRes = backgroundColor;

            return this;
        }

        public Builder setInviteCount(long personCount) {
            this.personCount = personCount;

            return this;
        }

        public Builder setFree(boolean free) {
            this.free = free;

            return this;
        }

        public Builder setUsing(boolean using) {
            this.using = using;

            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        public Builder setSku(String sku) {
            this.sku = sku;

            return this;
        }

        public Builder setStorageSize(long size) {
            this.storageSize = size;

            return this;
        }

        public Builder setCreationCount(long value) {
            this.itemCount = value;

            return this;
        }


    }
}
