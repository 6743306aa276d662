package com.milevo.toast.file.view.setting.product.catalog.storage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.ui.binding.StorageProductOptionBinding;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;

/**
 * createBackground:
 * 이 메소드는 공간 상품 옵션의 선택된 상태와 선택되지 않은 상태의 배경색을 설정하는 데 사용됨.
 * 실행 과정
 * 1. `new StateListDrawable()`를 호출하여 새로운 `StateListDrawable` 객체를 생성함.
 * 2. `selected.addState`를 사용하여 `STATE_SELECTED` 상태일 때의 배경색을 설정함.
 *    - `resolveColor(color)`를 호출하여 전달된 색상 리소스를 해석하고,
 *      `ColorDrawable`을 생성하여 배경으로 설정함.
 * 3. `selected.addState`를 사용하여 선택되지 않은 상태의 배경색을 설정함.
 *    - `resolveColor(R.color.c2)`를 호출하여 기본 색상 리소스를 해석하고,
 *      이를 `ColorDrawable`로 설정함.
 * 4. 생성된 `StateListDrawable` 객체를 반환함.
 *
 * resolveColor:
 * 이 메소드는 색상 리소스 ID를 실제 색상 값으로 변환하는 데 사용됨.
 * 실행 과정
 * 1. `ContextCompat.getColor(getContext(), id)`를 호출함.
 *    - `getContext()`를 호출하여 현재 `View`의 컨텍스트를 가져옴.
 *    - 가져온 컨텍스트와 리소스 ID를 사용하여 `ContextCompat.getColor()`를 호출함.
 * 2. 색상 값을 반환함.
 *
 * createTextColors:
 * 이 메소드는 공간 상품 옵션에서 텍스트 색상이 선택 상태에 따라 변경되도록 설정하는 데 사용됨.
 * 실행 과정
 * 1. `int[] colors = new int[]{resolveColor(color), resolveColor(R.color.c10)}` 배열을 생성함.
 *    - 첫 번째 색상은 전달된 색상 리소스를 해석한 색상임.
 *    - 두 번째 색상은 기본 색상으로 설정됨.
 * 2. `new ColorStateList(stateSets, colors)`를 호출하여 ColorStateList 객체를 생성함.
 * 3. 생성된 ColorStateList 객체를 반환함.
 *
 * createDimmedTextColors:
 * 이 메소드는 선택 상태에 따라 변경되는 텍스트 색상을 설정하는 데 사용됨.
 * 실행 과정
 * 1. `int[] colors = new int[]{resolveColor(R.color.c0), resolveColor(color)}` 배열을 생성함.
 *    - 첫 번째 색상은 기본 색상으로 설정됨.
 *    - 두 번째 색상은 전달된 색상 리소스를 해석한 색상임.
 * 2. `new ColorStateList(stateSets, colors)`를 호출하여 ColorStateList 객체를 생성함.
 * 3. 생성된 ColorStateList 객체를 반환함.
 *
 * initView:
 * 이 메소드는 뷰의 초기 설정을 수행하는 데 사용됨.
 * 실행 과정
 * 1. `LayoutInflater.from(context)`를 호출하여 `LayoutInflater` 객체를 생성함.
 * 2. `StorageProductOptionBinding.inflate(inflater, this, true)`를 호출하여 바인딩 객체를 생성 및 초기화함.
 *    - `binding`을 사용하여 뷰 요소에 접근함.
 * 3. `binding.getRoot().setOnClickListener(this::onItemClicked)`를 호출하여 클릭 이벤트 핸들러 설정함.
 *
 * onItemClicked:
 * 이 메소드는 사용자가 뷰를 클릭했을 때의 동작을 정의하는 데 사용됨.
 * 실행 과정
 * 1. `optionSelectedListener`와 `option`이 널이 아닌지 확인함.
 *    - `optionSelectedListener.onSelectOption(option.getSku())`를 호출하여 선택된 옵션의 SKU를 전달함.
 *
 * setUsing:
 * 이 메소드는 공간 상품의 사용 여부에 따라 UI 요소의 가시성을 설정하는 데 사용됨.
 * 실행 과정
 * 1. `binding.labelUsing.setVisibility(value ? VISIBLE : GONE)`를 호출하여 "사용 중" 라벨 설정함.
 * 2. `binding.labelSelectProduct.setVisibility(value ? GONE : VISIBLE)`를 호출하여 "제품 선택" 라벨 설정함.
 * 3. `binding.getRoot().setEnabled(!value)`를 호출하여 뷰 활성화 설정함.
 *    - `value`가 `true`일 때 뷰가 비활성화되고, `false`일 때 활성화됨.
 *
 * setOptionSelectedListener:
 * 이 메소드는 옵션 선택 리스너를 설정하는 데 사용됨.
 * 실행 과정
 * 1. `this.optionSelectedListener = optionSelectedListener`를 호출하여 리스너 설정함.
 *    - 전달된 `optionSelectedListener`를 클래스의 멤버 변수로 저장함.
 *
 * setSelected:
 * 이 메소드는 해당 View의 선택 여부를 설정함.
 * 실행 과정
 * 1. `super.setSelected(selected)`를 호출하여 기본 구현을 실행함.
 * 2. `binding.getRoot().setSelected(selected)`를 호출하여 뷰 선택 상태 설정함.
 * 3. 설명 텍스트를 설정함.
 *    - `getContext().getString()`를 호출하여 선택 상태에 따른 문자열을 가져옴.
 *    - `StringUtils.formatFileSize()`, `getString()`를 호출하여 설명 텍스트 포맷팅 후 설정함.
 *
 * setStorageProductOption:
 * 이 메소드는 StorageProductOption을 설정하고 UI에 반영하는 데 사용됨.
 * 실행 과정
 * 1. `this.option = option`를 호출하여 옵션 설정
 * 2. `setTag(option.getSku())`를 호출하여 태그 설정함.
 * 3. `binding.topLine.setBackgroundColor(resolveColor(option.getColor()))`를 호출하여 배경 색상 설정함.
 * 4. `binding.name.setText(option.getTitle())`를 호출하여 제품 이름 설정함.
 * 5. `option.isFree()`일 때
 *    - `binding.price.setText(R.string.label_free)`를 호출하여 가격 설정함.
 *    - `binding.billingPeriod.setVisibility(GONE)`를 호출하여 결제 기간 감춤.
 * 6. 그렇지 않은 경우 가격 설정함.
 *    - `binding.price.setText(option.getDescription())`를 호출하여 가격 설정.
 * 7. `createDimmedTextColors(option.getColor())`를 호출하여 색상 설정하고 UI에 색상 적용함.
 * 8. 설명 텍스트를 설정함.
 *    - `getContext().getString()`, `StringUtils.formatFileSize()`,
 *      `getString()`를 호출하여 설명 텍스트 포맷팅 후 설정함.
 * 9. `setUsing(option.isUsing())`를 호출하여 사용 여부 설정함.
 * 10. `binding.labelUsing.setTextColor(resolveColor(option.getColor()))`를 호출하여 라벨 색상 설정함.
 * 11. `binding.labelSelectProduct.setCompoundDrawablesWithIntrinsicBounds(option.getIconRes(), 0, 0, 0)`를
 *     호출하여 아이콘 설정함.
 * 12. `binding.getRoot().setBackground(createBackground(option.getColor()))`를 호출하여 배경 색상 설정함.
 *
 * StorageProductOptionView:
 * 이 클래스는 스토리지 제품 옵션을 표시하고 선택할 수 있는 UI 컴포넌트임.
 * 실행 과정
 * 1. `super(context, attrs, defStyleAttr)`를 호출하여 생성자 호출됨.
 * 2. `initView(context)`를 호출하여 뷰 초기설정함.
 */
public class StorageProductOptionView extends FrameLayout {
    /**
     * Index 0 is the selected state and index 1 the unselected one. The color arrays in
     * createTextColors and createDimmedTextColors must keep the same order.
     */
    private static final int[][] stateSets = new int[][]{
            new int[]{android.R.attr.state_selected},// state_selected=true
            new int[]{-android.R.attr.state_selected},// state_selected=false
    };

    @Nullable
    private OptionSelectedListener optionSelectedListener;
    private StorageProductOptionBinding binding;
    private StorageProductOption option;

    public StorageProductOptionView(@NonNull Context context) {
        this(context, null);
    }

    public StorageProductOptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StorageProductOptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The selected entry must be added before the empty state set. A StateListDrawable uses the
     * first entry that matches, and an empty set matches every state.
     */
    private StateListDrawable createBackground(@ColorRes int color) {
        StateListDrawable selected = new StateListDrawable();
        selected.addState(
                new int[]{android.R.attr.state_selected /* STATE_SELECTED */},
                new ColorDrawable(resolveColor(color))
        );
        selected.addState(new int[]{}, new ColorDrawable(resolveColor(R.color.c2)));
        return selected;
    }

    @ColorInt
    private int resolveColor(@ColorRes int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    /**
     * Selected text uses the given color, and unselected text uses c10.
     */
    private ColorStateList createTextColors(@ColorRes int color) {
        int[] colors = new int[]{resolveColor(color), resolveColor(R.color.c10)};
        return new ColorStateList(stateSets, colors);
    }

    /**
     * This is reversed from createTextColors: selected text uses c0, and unselected text uses the
     * given color.
     */
    private ColorStateList createDimmedTextColors(@ColorRes int color) {
        int[] colors = new int[]{resolveColor(R.color.c0), resolveColor(color)};
        return new ColorStateList(stateSets, colors);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        binding = StorageProductOptionBinding.inflate(inflater, this, true);
        // A click is reported only once both a listener and an option have been set; see
        // onItemClicked.
        binding.getRoot().setOnClickListener(this::onItemClicked);
    }

    private void onItemClicked(View view) {
        if (optionSelectedListener != null && option != null) {
            optionSelectedListener.onSelectOption(option.getSku());
        }
    }

    /**
     * A product in use shows its in-use label instead of the select label. It also disables the
     * root, so the disabled root delivers no click and the product cannot be chosen.
     */
    private void setUsing(boolean value) {
        binding.labelUsing.setVisibility(value ? VISIBLE : GONE);
        binding.labelSelectProduct.setVisibility(value ? GONE : VISIBLE);
        binding.getRoot().setEnabled(!value);
    }

    public void setOptionSelectedListener(@Nullable OptionSelectedListener optionSelectedListener) {
        this.optionSelectedListener = optionSelectedListener;
    }

    /**
     * This relies on option having been set by setStorageProductOption first. The description is
     * rebuilt with the white template when selected and the black one otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        binding.getRoot().setSelected(selected);

        String textFormat =  getContext().getString(selected
                        ? R.string.storage_product_description_template_white
                        : R.string.storage_product_description_template_black,
                StringUtils.formatFileSize(option.getStorageSize()),
                getContext().getString(R.string.label_count, option.getCreationCount()),
                getContext().getString(R.string.label_person_count, option.getInviteCount()));
        binding.description.setText(HtmlCompat.fromHtml(textFormat, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    void setStorageProductOption(StorageProductOption option) {
        this.option = option;

        // The tag carries the sku. StorageProductListLayout compares it with the chosen sku to
        // decide which child is selected.
        setTag(option.getSku());

        binding.topLine.setBackgroundColor(resolveColor(option.getColor()));
        binding.name.setText(option.getTitle());

        // The list layout builds a fresh view for each option, so the paid branch does not need to
        // make billingPeriod visible again.
        if (option.isFree()) {
            binding.price.setText(R.string.label_free);
            binding.billingPeriod.setVisibility(GONE);
        } else {
            binding.price.setText(option.getDescription());
        }

        // The product color feeds these state lists, the top line, the in-use label and the
        // selected background.
        ColorStateList color = createDimmedTextColors(option.getColor());
        binding.name.setTextColor(color);
        binding.price.setTextColor(color);
        binding.billingPeriod.setTextColor(color);
        binding.labelSelectProduct.setTextColor(color);

        // The dimmed color is used for the description when selected; when unselected the
        // description falls back to c10.
        ColorStateList colors = createTextColors(option.getDimmedColor());
        binding.description.setTextColor(colors);

        // A new view starts unselected, so the black template matches its state until setSelected
        // runs.
        String textFormat = getContext().getString(R.string.storage_product_description_template_black,
                StringUtils.formatFileSize(option.getStorageSize()),
                getContext().getString(R.string.label_count, option.getCreationCount()),
                getContext().getString(R.string.label_person_count, option.getInviteCount()));
        binding.description.setText(HtmlCompat.fromHtml(textFormat, HtmlCompat.FROM_HTML_MODE_LEGACY));

        setUsing(option.isUsing());
        binding.labelUsing.setTextColor(resolveColor(option.getColor()));
        binding.labelSelectProduct.setCompoundDrawablesWithIntrinsicBounds(option.getIconRes(), 0, 0, 0);
        binding.getRoot().setBackground(createBackground(option.getColor()));
    }

    public interface OptionSelectedListener {
        void onSelectOption(String sku);
    }
}
