/*
 * Maps Android layout resource ids and view tags to the data-binding classes of the 28 layouts
 * listed here. A layout id first passes through INTERNAL_LAYOUT_ID_LOOKUP to a small local number
 * from 1 to 28. The switch in getDataBinder uses that number to pick the binding class, after
 * checking the root view's tag. getLayoutId goes the other way, from a tag string such as
 * "layout/news_main_0" to the resource id, using InnerLayoutIdLookup. convertBrIdToString turns a
 * binding variable id into its name through InnerBrLookup, unlisted layouts yield null or 0, and
 * collectDependencies names one more mapper from the data-binding base adapters library.
 */
package com.ai.market_anyware.ksec;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.databinding.AppbarlayoutWithCenterTitleBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowManuallistItemBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitCalendarBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitDetailBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitDetailType78BindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitDetailTypeDBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsRowsMyBenefitDetailTypeSBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsScreenManuallistBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsScreenMyBenefitBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsScreenMyBenefitDetailBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsScreenPdfViewerBindingImpl;
import com.ai.market_anyware.ksec.databinding.KsScreenSetupBioAuthenBindingImpl;
import com.ai.market_anyware.ksec.databinding.MktRowsMoreContactlistBindingImpl;
import com.ai.market_anyware.ksec.databinding.MktScreenAlertListBindingImpl;
import com.ai.market_anyware.ksec.databinding.MktScreenNewsNewslistBindingImpl;
import com.ai.market_anyware.ksec.databinding.NewsMainBindingImpl;
import com.ai.market_anyware.ksec.databinding.ProfillossPerformanceSecuritySelectedBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionCreateScreenFragmentBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryRowsBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryRowsMeBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryRowsOtherBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionHistoryScreenFragmentBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionListRowsBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionListScreenFragmentBindingImpl;
import com.ai.market_anyware.ksec.databinding.QuestionScreenActivityBindingImpl;
import com.ai.market_anyware.ksec.databinding.RowPerformanceSecurityBindingImpl;
import com.ai.market_anyware.ksec.databinding.ToolbarLayoutBindingImpl;
import com.ai.market_anyware.ksec.databinding.WebviewActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every lookup table is static and filled once by a static initializer,
 * so all instances share the same tables.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats 0 as an unlisted layout; each value must stay unique and match exactly
   * one case label in the switch below.
   */
  private static final int LAYOUT_APPBARLAYOUTWITHCENTERTITLE = 1;

  private static final int LAYOUT_KSROWMANUALLISTITEM = 2;

  private static final int LAYOUT_KSROWSMYBENEFITCALENDAR = 3;

  private static final int LAYOUT_KSROWSMYBENEFITDETAIL = 4;

  private static final int LAYOUT_KSROWSMYBENEFITDETAILTYPE78 = 5;

  private static final int LAYOUT_KSROWSMYBENEFITDETAILTYPED = 6;

  private static final int LAYOUT_KSROWSMYBENEFITDETAILTYPES = 7;

  private static final int LAYOUT_KSSCREENMANUALLIST = 8;

  private static final int LAYOUT_KSSCREENMYBENEFIT = 9;

  private static final int LAYOUT_KSSCREENMYBENEFITDETAIL = 10;

  private static final int LAYOUT_KSSCREENPDFVIEWER = 11;

  private static final int LAYOUT_KSSCREENSETUPBIOAUTHEN = 12;

  private static final int LAYOUT_MKTROWSMORECONTACTLIST = 13;

  private static final int LAYOUT_MKTSCREENALERTLIST = 14;

  private static final int LAYOUT_MKTSCREENNEWSNEWSLIST = 15;

  private static final int LAYOUT_NEWSMAIN = 16;

  private static final int LAYOUT_PROFILLOSSPERFORMANCESECURITYSELECTED = 17;

  private static final int LAYOUT_QUESTIONCREATESCREENFRAGMENT = 18;

  private static final int LAYOUT_QUESTIONHISTORYROWS = 19;

  private static final int LAYOUT_QUESTIONHISTORYROWSME = 20;

  private static final int LAYOUT_QUESTIONHISTORYROWSOTHER = 21;

  private static final int LAYOUT_QUESTIONHISTORYSCREENFRAGMENT = 22;

  private static final int LAYOUT_QUESTIONLISTROWS = 23;

  private static final int LAYOUT_QUESTIONLISTSCREENFRAGMENT = 24;

  private static final int LAYOUT_QUESTIONSCREENACTIVITY = 25;

  private static final int LAYOUT_ROWPERFORMANCESECURITY = 26;

  private static final int LAYOUT_TOOLBARLAYOUT = 27;

  /**
   * 28 is the highest local number; adding a layout means adding a constant, a put in the static
   * block, a switch case and a tag entry in InnerLayoutIdLookup, all kept in step.
   */
  private static final int LAYOUT_WEBVIEWACTIVITY = 28;

  /**
   * Keyed by the app's R.layout resource id, valued by the local constant above, and sized for the
   * 28 entries put into it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(28);

  static {
    // Runs once, when the class is initialised, so the table is complete before any getDataBinder
    // call can read it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.appbarlayout_with_center_title, LAYOUT_APPBARLAYOUTWITHCENTERTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_row_manuallist_item, LAYOUT_KSROWMANUALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_rows_my_benefit_calendar, LAYOUT_KSROWSMYBENEFITCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_rows_my_benefit_detail, LAYOUT_KSROWSMYBENEFITDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_rows_my_benefit_detail_type_78, LAYOUT_KSROWSMYBENEFITDETAILTYPE78);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_rows_my_benefit_detail_type_d, LAYOUT_KSROWSMYBENEFITDETAILTYPED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_rows_my_benefit_detail_type_s, LAYOUT_KSROWSMYBENEFITDETAILTYPES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_screen_manuallist, LAYOUT_KSSCREENMANUALLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_screen_my_benefit, LAYOUT_KSSCREENMYBENEFIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_screen_my_benefit_detail, LAYOUT_KSSCREENMYBENEFITDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_screen_pdf_viewer, LAYOUT_KSSCREENPDFVIEWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ks_screen_setup_bio_authen, LAYOUT_KSSCREENSETUPBIOAUTHEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mkt_rows_more_contactlist, LAYOUT_MKTROWSMORECONTACTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mkt_screen_alert_list, LAYOUT_MKTSCREENALERTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mkt_screen_news_newslist, LAYOUT_MKTSCREENNEWSNEWSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.news_main, LAYOUT_NEWSMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profilloss_performance_security_selected, LAYOUT_PROFILLOSSPERFORMANCESECURITYSELECTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_create_screen_fragment, LAYOUT_QUESTIONCREATESCREENFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_history_rows, LAYOUT_QUESTIONHISTORYROWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_history_rows_me, LAYOUT_QUESTIONHISTORYROWSME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_history_rows_other, LAYOUT_QUESTIONHISTORYROWSOTHER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_history_screen_fragment, LAYOUT_QUESTIONHISTORYSCREENFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_list_rows, LAYOUT_QUESTIONLISTROWS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_list_screen_fragment, LAYOUT_QUESTIONLISTSCREENFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.question_screen_activity, LAYOUT_QUESTIONSCREENACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_performance_security, LAYOUT_ROWPERFORMANCESECURITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_layout, LAYOUT_TOOLBARLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.webview_activity, LAYOUT_WEBVIEWACTIVITY);
  }

  /**
   * Builds the binding for a layout with a single root view. It returns null when layoutId is not
   * listed here, and throws when the view has no tag or a tag that does not match the layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unlisted id gives 0; for example R.layout.news_main gives 16 (LAYOUT_NEWSMAIN), while a
    // layout id absent from the table gives 0 and falls through to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every case needs the tag to confirm that the view matches the layout, so a missing tag is
      // rejected once, up front, with a RuntimeException, before any case compares it.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name written as "layout/<name>_0"; a tag
      // with another suffix or another layout name gets an IllegalArgumentException that quotes
      // the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_APPBARLAYOUTWITHCENTERTITLE: {
          // The comparison is exact: with layoutId R.layout.appbarlayout_with_center_title and tag
          // "layout/appbarlayout_with_center_title_0", a new
          // AppbarlayoutWithCenterTitleBindingImpl is returned, but a tag such as
          // "layout/appbarlayout_with_center_title_1" reaches the throw below.
          if ("layout/appbarlayout_with_center_title_0".equals(tag)) {
            return new AppbarlayoutWithCenterTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for appbarlayout_with_center_title is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWMANUALLISTITEM: {
          if ("layout/ks_row_manuallist_item_0".equals(tag)) {
            return new KsRowManuallistItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_row_manuallist_item is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWSMYBENEFITCALENDAR: {
          if ("layout/ks_rows_my_benefit_calendar_0".equals(tag)) {
            return new KsRowsMyBenefitCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_rows_my_benefit_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWSMYBENEFITDETAIL: {
          if ("layout/ks_rows_my_benefit_detail_0".equals(tag)) {
            return new KsRowsMyBenefitDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_rows_my_benefit_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWSMYBENEFITDETAILTYPE78: {
          if ("layout/ks_rows_my_benefit_detail_type_78_0".equals(tag)) {
            return new KsRowsMyBenefitDetailType78BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_rows_my_benefit_detail_type_78 is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWSMYBENEFITDETAILTYPED: {
          if ("layout/ks_rows_my_benefit_detail_type_d_0".equals(tag)) {
            return new KsRowsMyBenefitDetailTypeDBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_rows_my_benefit_detail_type_d is invalid. Received: " + tag);
        }
        case  LAYOUT_KSROWSMYBENEFITDETAILTYPES: {
          if ("layout/ks_rows_my_benefit_detail_type_s_0".equals(tag)) {
            return new KsRowsMyBenefitDetailTypeSBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_rows_my_benefit_detail_type_s is invalid. Received: " + tag);
        }
        case  LAYOUT_KSSCREENMANUALLIST: {
          if ("layout/ks_screen_manuallist_0".equals(tag)) {
            return new KsScreenManuallistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_screen_manuallist is invalid. Received: " + tag);
        }
        case  LAYOUT_KSSCREENMYBENEFIT: {
          if ("layout/ks_screen_my_benefit_0".equals(tag)) {
            return new KsScreenMyBenefitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_screen_my_benefit is invalid. Received: " + tag);
        }
        case  LAYOUT_KSSCREENMYBENEFITDETAIL: {
          if ("layout/ks_screen_my_benefit_detail_0".equals(tag)) {
            return new KsScreenMyBenefitDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_screen_my_benefit_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_KSSCREENPDFVIEWER: {
          if ("layout/ks_screen_pdf_viewer_0".equals(tag)) {
            return new KsScreenPdfViewerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_screen_pdf_viewer is invalid. Received: " + tag);
        }
        case  LAYOUT_KSSCREENSETUPBIOAUTHEN: {
          if ("layout/ks_screen_setup_bio_authen_0".equals(tag)) {
            return new KsScreenSetupBioAuthenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ks_screen_setup_bio_authen is invalid. Received: " + tag);
        }
        case  LAYOUT_MKTROWSMORECONTACTLIST: {
          if ("layout/mkt_rows_more_contactlist_0".equals(tag)) {
            return new MktRowsMoreContactlistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mkt_rows_more_contactlist is invalid. Received: " + tag);
        }
        case  LAYOUT_MKTSCREENALERTLIST: {
          if ("layout/mkt_screen_alert_list_0".equals(tag)) {
            return new MktScreenAlertListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mkt_screen_alert_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MKTSCREENNEWSNEWSLIST: {
          if ("layout/mkt_screen_news_newslist_0".equals(tag)) {
            return new MktScreenNewsNewslistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mkt_screen_news_newslist is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWSMAIN: {
          if ("layout/news_main_0".equals(tag)) {
            return new NewsMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for news_main is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILLOSSPERFORMANCESECURITYSELECTED: {
          if ("layout/profilloss_performance_security_selected_0".equals(tag)) {
            return new ProfillossPerformanceSecuritySelectedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profilloss_performance_security_selected is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONCREATESCREENFRAGMENT: {
          if ("layout/question_create_screen_fragment_0".equals(tag)) {
            return new QuestionCreateScreenFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_create_screen_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONHISTORYROWS: {
          if ("layout/question_history_rows_0".equals(tag)) {
            return new QuestionHistoryRowsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_history_rows is invalid. Received: " + tag);
        }
        // question_history_rows, question_history_rows_me and question_history_rows_other are
        // three separate layouts, each with its own tag and binding class, so a row view must be
        // bound with the id of the layout that its tag names.
        case  LAYOUT_QUESTIONHISTORYROWSME: {
          if ("layout/question_history_rows_me_0".equals(tag)) {
            return new QuestionHistoryRowsMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_history_rows_me is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONHISTORYROWSOTHER: {
          if ("layout/question_history_rows_other_0".equals(tag)) {
            return new QuestionHistoryRowsOtherBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_history_rows_other is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONHISTORYSCREENFRAGMENT: {
          if ("layout/question_history_screen_fragment_0".equals(tag)) {
            return new QuestionHistoryScreenFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_history_screen_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONLISTROWS: {
          if ("layout/question_list_rows_0".equals(tag)) {
            return new QuestionListRowsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_list_rows is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONLISTSCREENFRAGMENT: {
          if ("layout/question_list_screen_fragment_0".equals(tag)) {
            return new QuestionListScreenFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_list_screen_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUESTIONSCREENACTIVITY: {
          if ("layout/question_screen_activity_0".equals(tag)) {
            return new QuestionScreenActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for question_screen_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPERFORMANCESECURITY: {
          if ("layout/row_performance_security_0".equals(tag)) {
            return new RowPerformanceSecurityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_performance_security is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARLAYOUT: {
          if ("layout/toolbar_layout_0".equals(tag)) {
            return new ToolbarLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_WEBVIEWACTIVITY: {
          if ("layout/webview_activity_0".equals(tag)) {
            return new WebviewActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for webview_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local number is 0, that is, when layoutId is absent from
    // INTERNAL_LAYOUT_ID_LOOKUP; every listed layout either returns a binding or throws inside the
    // switch. A caller can then try another mapper, such as the one from collectDependencies.
    return null;
  }

  /**
   * The overload for a layout whose binding spans several root views; only the first view's tag is
   * read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, which would otherwise throw
    // NullPointerException or ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as in the single-view overload, so an unlisted layout again falls through to
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A listed layout whose first view has no tag still throws, as in the single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    // The switch above has no case labels, so every call that does not throw ends here with null.
    return null;
  }

  /**
   * Reverse lookup from a root view's tag to its R.layout id, using the same "layout/<name>_0"
   * strings that getDataBinder checks.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, the same value returned for a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup triggers its static initializer, so the string table is built on
    // the first call and not when this class loads. Example: "layout/toolbar_layout_0" gives
    // R.layout.toolbar_layout, while "layout/toolbar_layout_1" gives null and so 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, hence the explicit null check
    // before returning.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name: 0 gives "_all" and 1 gives "viewModel", matching the
   * constants in BR; SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers this one relies on; the single entry is created fresh on each call, in
   * a list sized for exactly one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The fully qualified name is needed because that mapper has the same simple name,
    // DataBinderMapperImpl, as this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class, so the name table is built only the first time convertBrIdToString reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Ids and names here must mirror BR._all and BR.viewModel; a BR id added without a matching
      // put here would be converted to null.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Holder for the tag-to-resource table read by getLayoutId; each key is exactly the tag string
   * that the matching case in getDataBinder accepts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(28);

    static {
      // Keys end in _0, like the tags checked in getDataBinder. Renaming a layout means updating
      // this key, the tag check in the switch and the resource reference together, or getLayoutId
      // and getDataBinder will disagree.
      sKeys.put("layout/appbarlayout_with_center_title_0", R.layout.appbarlayout_with_center_title);
      sKeys.put("layout/ks_row_manuallist_item_0", R.layout.ks_row_manuallist_item);
      sKeys.put("layout/ks_rows_my_benefit_calendar_0", R.layout.ks_rows_my_benefit_calendar);
      sKeys.put("layout/ks_rows_my_benefit_detail_0", R.layout.ks_rows_my_benefit_detail);
      sKeys.put("layout/ks_rows_my_benefit_detail_type_78_0", R.layout.ks_rows_my_benefit_detail_type_78);
      sKeys.put("layout/ks_rows_my_benefit_detail_type_d_0", R.layout.ks_rows_my_benefit_detail_type_d);
      sKeys.put("layout/ks_rows_my_benefit_detail_type_s_0", R.layout.ks_rows_my_benefit_detail_type_s);
      sKeys.put("layout/ks_screen_manuallist_0", R.layout.ks_screen_manuallist);
      sKeys.put("layout/ks_screen_my_benefit_0", R.layout.ks_screen_my_benefit);
      sKeys.put("layout/ks_screen_my_benefit_detail_0", R.layout.ks_screen_my_benefit_detail);
      sKeys.put("layout/ks_screen_pdf_viewer_0", R.layout.ks_screen_pdf_viewer);
      sKeys.put("layout/ks_screen_setup_bio_authen_0", R.layout.ks_screen_setup_bio_authen);
      sKeys.put("layout/mkt_rows_more_contactlist_0", R.layout.mkt_rows_more_contactlist);
      sKeys.put("layout/mkt_screen_alert_list_0", R.layout.mkt_screen_alert_list);
      sKeys.put("layout/mkt_screen_news_newslist_0", R.layout.mkt_screen_news_newslist);
      sKeys.put("layout/news_main_0", R.layout.news_main);
      sKeys.put("layout/profilloss_performance_security_selected_0", R.layout.profilloss_performance_security_selected);
      sKeys.put("layout/question_create_screen_fragment_0", R.layout.question_create_screen_fragment);
      sKeys.put("layout/question_history_rows_0", R.layout.question_history_rows);
      sKeys.put("layout/question_history_rows_me_0", R.layout.question_history_rows_me);
      sKeys.put("layout/question_history_rows_other_0", R.layout.question_history_rows_other);
      sKeys.put("layout/question_history_screen_fragment_0", R.layout.question_history_screen_fragment);
      sKeys.put("layout/question_list_rows_0", R.layout.question_list_rows);
      sKeys.put("layout/question_list_screen_fragment_0", R.layout.question_list_screen_fragment);
      sKeys.put("layout/question_screen_activity_0", R.layout.question_screen_activity);
      sKeys.put("layout/row_performance_security_0", R.layout.row_performance_security);
      sKeys.put("layout/toolbar_layout_0", R.layout.toolbar_layout);
      sKeys.put("layout/webview_activity_0", R.layout.webview_activity);
    }
  }
}
