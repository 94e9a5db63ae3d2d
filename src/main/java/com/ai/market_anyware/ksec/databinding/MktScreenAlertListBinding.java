/*
 * Gives screen code typed, final handles to the views of the mkt_screen_alert_list layout, so it
 * can reach them without looking each one up. Instances come only from the static inflate and bind
 * factories. These pass the layout resource to ViewDataBinding, which builds the concrete
 * subclass. That subclass supplies every view once through the protected constructor. The fields
 * include seven alert switches, each with a matching wrapper view and noti_*_setting row by name,
 * plus top bar, back, save, stock name and delete views.
 */
package com.ai.market_anyware.ksec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;

/**
 * Abstract so that the inflate and bind factories can return the concrete binding built for this
 * layout. Callers depend only on these fields and statics.
 */
public abstract class MktScreenAlertListBinding extends ViewDataBinding {
  @NonNull
  public final Switch coperateAlertSwitch;

  /**
   * Typed as plain View, so only View methods such as setVisibility are available without a cast.
   * The other wrapper fields are the same.
   */
  @NonNull
  public final View coperateSettingWrapper;

  @NonNull
  public final RelativeLayout deleteBtn;

  @NonNull
  public final TextView deleteMessage;

  @NonNull
  public final Switch docAlertSwitch;

  @NonNull
  public final View docSettingWrapper;

  /**
   * The subclass fills this from slot 0 of its bindings array, which holds the layout's root view.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final Switch financialAlertSwitch;

  @NonNull
  public final View financialSettingWrapper;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageButton menuBack;

  @NonNull
  public final Switch newsAlertSwitch;

  @NonNull
  public final View newsSettingWrapper;

  @NonNull
  public final RelativeLayout notiCoperateSetting;

  @NonNull
  public final RelativeLayout notiDocSetting;

  @NonNull
  public final RelativeLayout notiFinancialSetting;

  @NonNull
  public final RelativeLayout notiNewsSetting;

  @NonNull
  public final RelativeLayout notiPriceSetting;

  @NonNull
  public final RelativeLayout notiResearchSetting;

  @NonNull
  public final RelativeLayout notiSetting;

  @NonNull
  public final RelativeLayout notiVolumeSetting;

  /**
   * Only three open buttons exist here (coperate, price and volume). The other alert groups have
   * just a switch, a row and a wrapper.
   */
  @NonNull
  public final ImageButton openCoperateAlert;

  @NonNull
  public final ImageButton openPriceAlert;

  @NonNull
  public final ImageButton openVolumeAlert;

  @NonNull
  public final Switch priceAlertSwitch;

  @NonNull
  public final View priceAlertWrapper;

  @NonNull
  public final Switch researchAlertSwitch;

  @NonNull
  public final View researchSettingWrapper;

  @NonNull
  public final Button save;

  @NonNull
  public final TextView stockName;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final Switch volumeAlertSwitch;

  @NonNull
  public final View volumeAlertWrapper;

  /**
   * The view parameters are positional, so the subclass must pass them in exactly this order.
   * _localFieldCount tells ViewDataBinding how many observed fields to track, and the subclass
   * passes 0.
   */
  protected MktScreenAlertListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch coperateAlertSwitch, View coperateSettingWrapper, RelativeLayout deleteBtn,
      TextView deleteMessage, Switch docAlertSwitch, View docSettingWrapper,
      RelativeLayout rootLayout, Switch financialAlertSwitch, View financialSettingWrapper,
      ImageView imageView1, ImageButton menuBack, Switch newsAlertSwitch,
      View newsSettingWrapper, RelativeLayout notiCoperateSetting, RelativeLayout notiDocSetting,
      RelativeLayout notiFinancialSetting, RelativeLayout notiNewsSetting,
      RelativeLayout notiPriceSetting, RelativeLayout notiResearchSetting,
      RelativeLayout notiSetting, RelativeLayout notiVolumeSetting,
      ImageButton openCoperateAlert, ImageButton openPriceAlert, ImageButton openVolumeAlert,
      Switch priceAlertSwitch, View priceAlertWrapper, Switch researchAlertSwitch,
      View researchSettingWrapper, Button save, TextView stockName, RelativeLayout topBar,
      Switch volumeAlertSwitch, View volumeAlertWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coperateAlertSwitch = coperateAlertSwitch;
    this.coperateSettingWrapper = coperateSettingWrapper;
    this.deleteBtn = deleteBtn;
    this.deleteMessage = deleteMessage;
    this.docAlertSwitch = docAlertSwitch;
    this.docSettingWrapper = docSettingWrapper;
    this.rootLayout = rootLayout;
    this.financialAlertSwitch = financialAlertSwitch;
    this.financialSettingWrapper = financialSettingWrapper;
    this.imageView1 = imageView1;
    this.menuBack = menuBack;
    this.newsAlertSwitch = newsAlertSwitch;
    this.newsSettingWrapper = newsSettingWrapper;
    this.notiCoperateSetting = notiCoperateSetting;
    this.notiDocSetting = notiDocSetting;
    this.notiFinancialSetting = notiFinancialSetting;
    this.notiNewsSetting = notiNewsSetting;
    this.notiPriceSetting = notiPriceSetting;
    this.notiResearchSetting = notiResearchSetting;
    this.notiSetting = notiSetting;
    this.notiVolumeSetting = notiVolumeSetting;
    this.openCoperateAlert = openCoperateAlert;
    this.openPriceAlert = openPriceAlert;
    this.openVolumeAlert = openVolumeAlert;
    this.priceAlertSwitch = priceAlertSwitch;
    this.priceAlertWrapper = priceAlertWrapper;
    this.researchAlertSwitch = researchAlertSwitch;
    this.researchSettingWrapper = researchSettingWrapper;
    this.save = save;
    this.stockName = stockName;
    this.topBar = topBar;
    this.volumeAlertSwitch = volumeAlertSwitch;
    this.volumeAlertWrapper = volumeAlertWrapper;
  }

  /**
   * Delegates with DataBindingUtil's default component. As with LayoutInflater, attachToRoot true
   * adds the views to root, while false with a non-null root only takes layout parameters from it.
   */
  @NonNull
  public static MktScreenAlertListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktScreenAlertListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.mkt_screen_alert_list and returns the binding built for
    // it. The explicit type argument fixes the return type without a cast.
    return ViewDataBinding.<MktScreenAlertListBinding>inflateInternal(inflater, R.layout.mkt_screen_alert_list, root, attachToRoot, component);
  }

  /**
   * No parent is given, so the returned root view is detached and the caller must add getRoot() to
   * a hierarchy itself.
   */
  @NonNull
  public static MktScreenAlertListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MktScreenAlertListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false means no parent supplies layout parameters.
    return ViewDataBinding.<MktScreenAlertListBinding>inflateInternal(inflater, R.layout.mkt_screen_alert_list, null, false, component);
  }

  /**
   * For a view that was inflated without a binding, for example through setContentView. The view
   * must be the root of mkt_screen_alert_list.
   */
  public static MktScreenAlertListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MktScreenAlertListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the cast
    // narrows its general result to this type.
    return (MktScreenAlertListBinding)bind(component, view, R.layout.mkt_screen_alert_list);
  }
}
