/*
 * Defines the product kinds shown in the catalog, each with a group code, a drawable id and string
 * ids for its name, description and price. The adapter shows one row per constant in declaration
 * order, so adding or reordering constants changes the list and its row positions. The activity's
 * "ARG_PRODUCT_TYPE" extra is matched against these constant names.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;

public enum ProductType {
    /**
     * FILE_MANAGER's group code "FILE" is the same string that the activity's mapGroupCode turns
     * into the FILE_MANAGER subscription group.
     */
    FILE_MANAGER("FILE", 2131231786, R.string.product_catalog_file_manager, R.string.product_catalog_description_file_manager, R.string.product_catalog_price_file_manager),
    STORAGE("STORAGE", 2131231783, R.string.product_catalog_storage, R.string.description_storage_product, R.string.price_storage_product),
    /**
     * DRIVE and DEVICE share one price string.
     */
    DRIVE("DRIVE", 2131231784, R.string.product_catalog_drive, R.string.description_drive_product, R.string.price_extra_product),
    DEVICE("DEVICE", 2131231785, R.string.product_catalog_device, R.string.description_device_product, R.string.price_extra_product);

    private final String groupCode;
    @DrawableRes
    private final int imageRes;
    @StringRes
    private final int typeNameRes;
    @StringRes
    private final int descriptionRes;
    @StringRes
    private final int priceRes;

    ProductType(final String groupCode, @DrawableRes final int imageRes, @StringRes final int typeNameRes, @StringRes final int descriptionRes, @StringRes final int priceRes) {
        this.groupCode = groupCode;
        this.imageRes = imageRes;
        this.typeNameRes = typeNameRes;
        this.descriptionRes = descriptionRes;
        this.priceRes = priceRes;
    }

    @StringRes
    public int getDescriptionRes() {
        return descriptionRes;
    }

    public String getGroupCode() {
        return groupCode;
    }

    @DrawableRes
    public int getImageRes() {
        return imageRes;
    }

    @StringRes
    public int getPriceRes() {
        return priceRes;
    }

    @StringRes
    public int getTypeNameRes() {
        return typeNameRes;
    }
}
