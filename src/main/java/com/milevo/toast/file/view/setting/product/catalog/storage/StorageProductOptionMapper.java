package com.milevo.toast.file.view.setting.product.catalog.storage;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.product.ProductInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * StorageProductOptionMapper:
 * 이 클래스는 상품 리스트를 기반으로 StorageProductOption 객체 리스트로 변환하는 역할을 함.
 * 실행 과정
 * 1. `StorageProductOptionMapper` 객체를 생성.
 * 2. `getOptions(List<Product> products)`
 * - 입력받은 상품 리스트를 `StorageProductOption` 객체 리스트로 변환
 * 3. `getOptionsExcluding(List<Product> products, String excludedProductId)`
 * - 특정 상품 ID를 제외한 상품 리스트를 `StorageProductOption` 객체 리스트로 변환.
 * 4. `findOption(List<Product> products, String sku, boolean using)`
 * - 특정 SKU와 일치하는 상품을 찾아 `StorageProductOption` 객체로 변환.
 * 5. `createOption(Product product, boolean using)`
 * - `Product` 객체를 기반으로 `StorageProductOption` 객체를 생성
 *
 * StorageProductOptionMapper:
 * 이 클래스는 상품 리스트를 기반으로 StorageProductOption 객체 리스트로 변환하는 역할을 함.
 * 실행 과정:
 * 1. `context` 필드를 초기화함.
 *
 * buildSupplyMap:
 * 이 메소드는 ProductInstance 리스트를 기반으로 공급 정보를 담은 Map을 구축함.
 * 실행 과정:
 * 1. 빈 Map 생성
 * 2. 입력받은 ProductInstance 리스트의 각 항목을 순회하면서 Map에 추가
 * 3. 구축된 Map 반환
 *
 * getCheckboxRes:
 * 이 메소드는 특정 SKU에 해당하는 체크박스 리소스 ID를 반환함.
 * 실행 과정:
 * 1. SKU 값을 비교하여 적절한 리소스 ID 반환
 *
 * getDimmedColorRes:
 * 이 메소드는 특정 SKU에 해당하는 어두운 색상을 반환함.
 * 실행 과정:
 * 1. SKU 값을 비교하여 적절한 색상 리소스 ID 반환
 *
 * getColorRes:
 * 이 메소드는 특정 SKU에 해당하는 색상을 반환함.
 * 실행 과정:
 * 1. SKU 값을 비교하여 적절한 색상 리소스 ID 반환
 *
 * getSkuName:
 * 이 메소드는 특정 SKU에 해당하는 이름을 반환함.
 * 실행 과정:
 * 1. SKU 값을 비교하여 적절한 이름 문자열 반환
 *
 * createOption:
 * 이 메소드는 Product 객체를 기반으로 StorageProductOption 객체를 생성함.
 * 실행 과정:
 * 1. Product 객체가 null인 경우, null 반환
 * 2. 상품 ID와 이름을 가져옴
 * 3. buildSupplyMap을 호출하여 공급 정보를 담은 Map 구축
 * 4. StorageProductOption.Builder를 사용하여 StorageProductOption 객체 생성
 * 5. 생성된 StorageProductOption 객체 반환
 *
 * getOptionsExcluding:
 * 이 메소드는 특정 상품 ID를 제외한 상품 리스트를 StorageProductOption 객체 리스트로 변환함.
 * 실행 과정:
 * 1. products가 null인 경우, 빈 리스트 반환
 * 2. 각 상품에 대해 createOption 호출하여 StorageProductOption 객체 생성
 * 3. 생성된 StorageProductOption 객체를 리스트에 추가
 * 4. 구축된 StorageProductOption 리스트 반환
 *
 * findOption:
 * 이 메소드는 특정 SKU와 일치하는 상품을 찾아 StorageProductOption 객체로 변환함.
 * 실행 과정:
 * 1. products 리스트에서 SKU가 일치하는 상품 찾음
 * 2. 찾은 상품에 대해 createOption 호출하여 StorageProductOption 객체 생성
 * 3. 생성된 StorageProductOption 객체 반환
 *
 * getOptions:
 * 이 메소드는 상품 리스트를 기반으로 StorageProductOption 객체 리스트로 변환함.
 * 실행 과정:
 * 1. products가 null인 경우, 빈 리스트 반환
 * 2. 각 상품에 대해 createOption 호출하여 StorageProductOption 객체 생성
 * 3. 생성된 StorageProductOption 객체를 리스트에 추가
 * 4. 구축된 StorageProductOption 리스트 반환
 *
 * StorageProductOptionMapper:
 * 이 클래스는 상품 리스트를 기반으로 StorageProductOption 객체 리스트로 변환하는 역할을 함.
 * 실행 과정:
 * 1. context 필드를 초기화함.
 *
 * buildSupplyMap:
 * 이 메소드는 ProductInstance 리스트를 기반으로 공급 정보를 담은 Map을 구축함.
 * 실행 과정:
 * 1. Map 객체 생성함.
 * 2. input 리스트를 반복하면서 공급 정보를 Map에 저장함.
 * 3. Map 반환함.
 *
 * getCheckboxRes:
 * 이 메소드는 상품 SKU 값에 따라 체크박스 리소스 ID를 반환함.
 * 실행 과정:
 * 1. sku 값에 따라 적절한 리소스 ID 반환함.
 *
 * getDimmedColorRes:
 * 이 메소드는 상품 SKU 값에 따라 어두운 텍스트 색상 리소스 ID를 반환함.
 * 실행 과정:
 * 1. sku 값에 따라 적절한 색상 리소스 ID 반환함.
 *
 * getColorRes:
 * 이 메소드는 상품 SKU 값에 따라 색상 리소스 ID를 반환함.
 * 실행 과정:
 * 1. sku 값에 따라 적절한 색상 리소스 ID 반환함.
 *
 * getSkuName:
 * 이 메소드는 상품 SKU 값에 따라 상품 이름을 반환함.
 * 실행 과정:
 * 1. sku 값에 따라 적절한 상품 이름 반환함.
 *
 * createOption:
 * 이 메소드는 상품 정보를 기반으로 StorageProductOption 객체를 생성함.
 * 실행 과정:
 * 1. product가 null인 경우, null 반환함.
 * 2. 상품 SKU와 이름 가져옴.
 * 3. 상품 공급 정보 가져옴.
 * 4. StorageProductOption 객체 생성하여 반환함.
 *
 * getOptionsExcluding:
 * 이 메소드는 특정 상품 SKU를 제외한 상품 옵션 리스트를 반환함.
 * 실행 과정:
 * 1. products가 null인 경우, 빈 리스트 반환함.
 * 2. products를 순회하면서 SKU가 일치하지 않는 상품만 옵션 리스트에 추가함.
 * 3. 옵션 리스트 반환함.
 *
 * findOption:
 * 이 메소드는 주어진 SKU에 해당하는 상품 옵션을 반환함.
 * 실행 과정:
 * 1. products에서 sku와 일치하는 상품 찾음.
 * 2. 상품 옵션 생성하여 반환함.
 *
 * getOptions:
 * 이 메소드는 주어진 상품 리스트에 대한 상품 옵션 리스트를 반환함.
 * 실행 과정:
 * 1. products가 null인 경우, 빈 리스트 반환함.
 * 2. products를 순회하면서 상품 옵션 생성하여 리스트에 추가함.
 * 3. 옵션 리스트 반환함.
 */
public class StorageProductOptionMapper {
    /**
     * Used only to look up the sku name strings.
     */
    private final Context context;

    public StorageProductOptionMapper(Context context) {
        this.context = context;
    }

    /**
     * Keyed by supply type code; if a code repeats, the later instance wins.
     */
    private Map<String, Long> buildSupplyMap(List<ProductInstance> input) {
        Map<String, Long> map = new HashMap<>();

        for (ProductInstance instance : input) {
            map.put(instance.getSupplyTypeCode(), instance.getSupplyTypeValue());
        }

        return map;
    }

    @DrawableRes
    private int getCheckboxRes(String sku) {
        // Product ids are matched ignoring case. Ids outside these three fall back to the basic
        // icon, and the color methods below fall back the same way.
        if ("G-WS001".equalsIgnoreCase(sku)) {
            return R.drawable.selector_checkbox_storage_product_50gb;
        } else if ("G-WS002".equalsIgnoreCase(sku)) {
            return R.drawable.selector_checkbox_storage_product_100gb;
        } else if ("G-WS003".equalsIgnoreCase(sku)) {
            return R.drawable.selector_checkbox_storage_product_1tb;
        }

        return R.drawable.selector_checkbox_storage_product_basic;
    }

    @ColorRes
    private int getDimmedColorRes(String sku) {
        if ("G-WS001".equalsIgnoreCase(sku)) {
            return R.color.product_storage_50gb_dimmed;
        } else if ("G-WS002".equalsIgnoreCase(sku)) {
            return R.color.product_storage_100gb_dimmed;
        } else if ("G-WS003".equalsIgnoreCase(sku)) {
            return R.color.product_storage_1tb_dimmed;
        }

        return R.color.product_storage_basic_dimmed;
    }

    @ColorRes
    private int getColorRes(String sku) {
        if ("G-WS001".equalsIgnoreCase(sku)) {
            return R.color.product_storage_50gb;
        } else if ("G-WS002".equalsIgnoreCase(sku)) {
            return R.color.product_storage_100gb;
        } else if ("G-WS003".equalsIgnoreCase(sku)) {
            return R.color.product_storage_1tb;
        }

        return R.color.product_storage_basic;
    }

    @Nullable
    private String getSkuName(String sku) {
        if ("G-WS001".equalsIgnoreCase(sku)) {
            return context.getString(R.string.sku_storage_50gb);
        } else if ("G-WS002".equalsIgnoreCase(sku)) {
            return context.getString(R.string.sku_storage_100gb);
        } else if ("G-WS003".equalsIgnoreCase(sku)) {
            return context.getString(R.string.sku_storage_1tb);
        }

        // Unlike the resource lookups above, this has no fallback, so any other id gives a null
        // sku.
        return null;
    }

    private StorageProductOption createOption(Product product, boolean using) {
        if (product == null) {
            return null;
        }

        String productId = product.getProductId();
        // The option's sku is the name string from getSkuName, not the product id. Color and icon
        // still key off the product id.
        String sku = getSkuName(productId);
        Map<String, Long> supplyMap = buildSupplyMap(product.getProductInstances());

        // STORAGE, SHARE_TYPE_USER_CREATE_COUNT and SHARE_TYPE_USER_INV_COUNT must all be present.
        // get returns null for a missing code, and unboxing that null into the long setters
        // throws. A price of zero or less marks the option free.
        return StorageProductOption
                .newBuilder()
                .setSku(sku)
                .setDescription(StringUtils.formatCommaNumber(product.getProductPrice()))
                .setTitle(product.getProductName())
                .setStorageSize(supplyMap.get("STORAGE"))
                .setCreationCount(supplyMap.get("SHARE_TYPE_USER_CREATE_COUNT"))
                .setInviteCount(supplyMap.get("SHARE_TYPE_USER_INV_COUNT"))
                .setColor(getColorRes(productId))
                .setDimmedColor(getDimmedColorRes(productId))
                .setIconRes(getCheckboxRes(productId))
                .setFree(product.getProductPrice() <= 0)
                .setUsing(using)
                .build();
    }

    /**
     * Returns an empty list for null products. C-WS000 and the excluded id are skipped, ignoring
     * case, and every remaining option is built with using false.
     */
    public List<StorageProductOption> getOptionsExcluding(List<Product> products, String excludeProduct) {
        if (products == null) {
            return Collections.emptyList();
        }

        List<StorageProductOption> options = new ArrayList<>();

        for (Product product : products) {
            String productId = product.getProductId();

            if (productId.equalsIgnoreCase("C-WS000") || productId.equalsIgnoreCase(excludeProduct)) {
                continue;
            }

            StorageProductOption option = createOption(product, false);

            if (option != null) {
                options.add(option);
            }
        }

        return options;
    }

    /**
     * Takes the first product whose id matches, ignoring case. With no match, createOption
     * receives null and this returns null.
     */
    public StorageProductOption findOption(List<Product> products, String sku, boolean using) {
        Product product = null;

        for (Product it : products) {
            if (it.getProductId().equalsIgnoreCase(sku)) {
                product = it;
                break;
            }
        }

        return createOption(product, using);
    }

    /**
     * Returns an empty list for null products. Unlike getOptionsExcluding, nothing is skipped.
     */
    public List<StorageProductOption> getOptions(List<Product> products) {
        if (products == null) {
            return Collections.emptyList();
        }

        List<StorageProductOption> options = new ArrayList<>();

        for (Product product : products) {
            String productId = product.getProductId();
            // Only C-WS000 is marked as in use here, which disables its view so it cannot be
            // selected.
            boolean using = productId.equalsIgnoreCase("C-WS000");

            StorageProductOption option = createOption(product, using);

            if (option != null) {
                options.add(option);
            }
        }

        return options;
    }
}
