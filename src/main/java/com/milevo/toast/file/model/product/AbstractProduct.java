package com.milevo.toast.file.model.product;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

import java.util.Arrays;
import java.util.List;

/**
 * 공통적인 Field (languageCode, productName) 를 가진 상위 추상 클래스
 */
abstract class AbstractProduct {

  /**
   * 상품의 상품명 다국어 Code
   */
  @SerializedName("languageCode")
  protected String languageCode;

  /**
   * 상품의 상품명
   */
  @SerializedName("productName")
  protected String productName;

  public String getLanguageCode() {
    return languageCode;
  }

  /**
   * 상품명
   * languageCode 에 대응하는 로컬 리소스가 존재하면 로컬 리소스의 상품명을, 존재하지 않으면 서버에서 내려준 상품명을 리턴한다.
   * @return 상품명
   */
  public String getProductName() {
    // Requires AppApplication.appContext to be set before any call.
    Context context = AppApplication.appContext;
    String[] languageCodeArr = context.getResources().getStringArray(R.array.language_code);
    String[]  languageArr = context.getResources().getStringArray(R.array.product_name);

    // language_code and product_name are parallel arrays. A match at index 2 returns
    // product_name[2], so product_name needs at least as many entries as language_code.
    List<String> productNameLanguageList = Arrays.asList(languageCodeArr);
    int index = com.google.common.collect.Iterables.indexOf(productNameLanguageList,
        (c) -> (c != null && c.equals(this.languageCode)));

    // index is -1 when nothing matches, including when languageCode is null.
    if(index != -1) {
      return languageArr[index];
    }

    return productName;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }
}
