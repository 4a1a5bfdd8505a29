/*
 * Gives typed access to the views of the home_page_activity layout through a ViewDataBinding
 * subclass: one public final field per view, each set once in the constructor, plus static
 * factories that either inflate the layout or bind to a view already inflated from it. The fields
 * form four parallel sections (favorites, readack, recent and sharedWithMe), each with the same
 * twelve views: header, list, empty-result text, progress, sort button and their containers.
 * Around them sit shared labels, a scroll view, a swipe container, a bottom bar and a web view.
 * Every factory ends in one of two calls, inflateInternal or bind, and both pass
 * R.layout.home_page_activity.
 */
package com.solmetro.valnoro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.view.ExpandedListView;

/**
 * The class is abstract, so instances come only from a subclass through the protected constructor.
 * Its 61 fields are ordered alphabetically by name, and the constructor takes them in that same
 * order.
 */
public abstract class HomePageActivityBinding extends ViewDataBinding {
  /**
   * Each field is final and is set from the matching constructor argument, so it never changes for
   * the life of the binding.
   */
  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final TextView favoritesLabel;

  @NonNull
  public final LinearLayout hpAllSectionsLayout;

  @NonNull
  public final LinearLayout hpFavoritesActionButtons;

  @NonNull
  public final LinearLayout hpFavoritesHeaderLayout;

  @NonNull
  public final TextView hpFavoritesHeaderTv;

  /**
   * The same ExpandedListView type backs all four section lists, so code written against one
   * section's list applies to the others.
   */
  @NonNull
  public final ExpandedListView hpFavoritesList;

  @NonNull
  public final LinearLayout hpFavoritesListLayout;

  @NonNull
  public final TextView hpFavoritesNoResults;

  @NonNull
  public final LinearLayout hpFavoritesNoResultsLayout;

  @NonNull
  public final LinearLayout hpFavoritesSectionLayout;

  @NonNull
  public final LinearLayout hpFavoritesSectionMainLayout;

  @Nullable
  public final ProgressViewBinding hpFavoritesSectionProgress;

  @NonNull
  public final LinearLayout hpFavoritesSectionProgressLayout;

  @NonNull
  public final ImageView hpFavoritesSortButton;

  /**
   * The main scroll view sits in the middle of the field list only because the fields are sorted
   * by name; its position here says nothing about where it sits in the layout.
   */
  @NonNull
  public final ScrollView hpMainScrollView;

  /**
   * The readack section repeats the twelve-field pattern of favorites, ending with its progress
   * binding, progress layout and sort button.
   */
  @NonNull
  public final LinearLayout hpReadackActionButtons;

  @NonNull
  public final LinearLayout hpReadackHeaderLayout;

  @NonNull
  public final TextView hpReadackHeaderTv;

  @NonNull
  public final ExpandedListView hpReadackList;

  @NonNull
  public final LinearLayout hpReadackListLayout;

  @NonNull
  public final TextView hpReadackNoResults;

  @NonNull
  public final LinearLayout hpReadackNoResultsLayout;

  @NonNull
  public final LinearLayout hpReadackSectionLayout;

  @NonNull
  public final LinearLayout hpReadackSectionMainLayout;

  @Nullable
  public final ProgressViewBinding hpReadackSectionProgress;

  @NonNull
  public final LinearLayout hpReadackSectionProgressLayout;

  @NonNull
  public final ImageView hpReadackSortButton;

  /**
   * The recent section follows the same twelve-field pattern.
   */
  @NonNull
  public final LinearLayout hpRecentActionButtons;

  @NonNull
  public final LinearLayout hpRecentHeaderLayout;

  @NonNull
  public final TextView hpRecentHeaderTv;

  @NonNull
  public final ExpandedListView hpRecentList;

  @NonNull
  public final LinearLayout hpRecentListLayout;

  @NonNull
  public final TextView hpRecentNoResults;

  @NonNull
  public final LinearLayout hpRecentNoResultsLayout;

  @NonNull
  public final LinearLayout hpRecentSectionLayout;

  @NonNull
  public final LinearLayout hpRecentSectionMainLayout;

  @Nullable
  public final ProgressViewBinding hpRecentSectionProgress;

  @NonNull
  public final LinearLayout hpRecentSectionProgressLayout;

  @NonNull
  public final ImageView hpRecentSortButton;

  /**
   * The sharedWithMe section is the last of the four and follows the same twelve-field pattern.
   */
  @NonNull
  public final LinearLayout hpSharedWithMeActionButtons;

  @NonNull
  public final LinearLayout hpSharedWithMeHeaderLayout;

  @NonNull
  public final TextView hpSharedWithMeHeaderTv;

  @NonNull
  public final ExpandedListView hpSharedWithMeList;

  @NonNull
  public final LinearLayout hpSharedWithMeListLayout;

  @NonNull
  public final TextView hpSharedWithMeNoResults;

  @NonNull
  public final LinearLayout hpSharedWithMeNoResultsLayout;

  @NonNull
  public final LinearLayout hpSharedWithMeSectionLayout;

  @NonNull
  public final LinearLayout hpSharedWithMeSectionMainLayout;

  @Nullable
  public final ProgressViewBinding hpSharedWithMeSectionProgress;

  @NonNull
  public final LinearLayout hpSharedWithMeSectionProgressLayout;

  @NonNull
  public final ImageView hpSharedWithMeSortButton;

  @Nullable
  public final ProgressViewBinding included;

  @NonNull
  public final LinearLayout mainList;

  @NonNull
  public final TextView pendingReadLabel;

  @NonNull
  public final TextView recentFilesLabel;

  /**
   * The reconnect bar is a container plus its TextView, the same container-and-text pairing the
   * sections use for their empty results.
   */
  @NonNull
  public final LinearLayout reconnectBottomBarLayout;

  @NonNull
  public final TextView reconnectBottomBarNotify;

  @NonNull
  public final TextView sharedWithMeLabel;

  /**
   * This class holds a reference to the SwipeRefreshLayout but sets no listener on it.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  /**
   * The WebView is held as a plain reference, and this class loads no content into it.
   */
  @NonNull
  public final WebView whatsNewWebview;

  /**
   * The parameters are positional, and the same types repeat many times (LinearLayout, TextView,
   * ProgressViewBinding). A swapped pair of arguments of the same type still compiles but binds
   * the wrong view to a field, so the order must match the field order exactly.
   */
  protected HomePageActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomPanel, TextView favoritesLabel, LinearLayout hpAllSectionsLayout,
      LinearLayout hpFavoritesActionButtons, LinearLayout hpFavoritesHeaderLayout,
      TextView hpFavoritesHeaderTv, ExpandedListView hpFavoritesList,
      LinearLayout hpFavoritesListLayout, TextView hpFavoritesNoResults,
      LinearLayout hpFavoritesNoResultsLayout, LinearLayout hpFavoritesSectionLayout,
      LinearLayout hpFavoritesSectionMainLayout, ProgressViewBinding hpFavoritesSectionProgress,
      LinearLayout hpFavoritesSectionProgressLayout, ImageView hpFavoritesSortButton,
      ScrollView hpMainScrollView, LinearLayout hpReadackActionButtons,
      LinearLayout hpReadackHeaderLayout, TextView hpReadackHeaderTv, ExpandedListView hpReadackList,
      LinearLayout hpReadackListLayout, TextView hpReadackNoResults,
      LinearLayout hpReadackNoResultsLayout, LinearLayout hpReadackSectionLayout,
      LinearLayout hpReadackSectionMainLayout, ProgressViewBinding hpReadackSectionProgress,
      LinearLayout hpReadackSectionProgressLayout, ImageView hpReadackSortButton,
      LinearLayout hpRecentActionButtons, LinearLayout hpRecentHeaderLayout,
      TextView hpRecentHeaderTv, ExpandedListView hpRecentList, LinearLayout hpRecentListLayout,
      TextView hpRecentNoResults, LinearLayout hpRecentNoResultsLayout,
      LinearLayout hpRecentSectionLayout, LinearLayout hpRecentSectionMainLayout,
      ProgressViewBinding hpRecentSectionProgress, LinearLayout hpRecentSectionProgressLayout,
      ImageView hpRecentSortButton, LinearLayout hpSharedWithMeActionButtons,
      LinearLayout hpSharedWithMeHeaderLayout, TextView hpSharedWithMeHeaderTv,
      ExpandedListView hpSharedWithMeList, LinearLayout hpSharedWithMeListLayout,
      TextView hpSharedWithMeNoResults, LinearLayout hpSharedWithMeNoResultsLayout,
      LinearLayout hpSharedWithMeSectionLayout, LinearLayout hpSharedWithMeSectionMainLayout,
      ProgressViewBinding hpSharedWithMeSectionProgress,
      LinearLayout hpSharedWithMeSectionProgressLayout, ImageView hpSharedWithMeSortButton,
      ProgressViewBinding included, LinearLayout mainList, TextView pendingReadLabel,
      TextView recentFilesLabel, LinearLayout reconnectBottomBarLayout,
      TextView reconnectBottomBarNotify, TextView sharedWithMeLabel,
      SwipeRefreshLayout swipeContainer, WebView whatsNewWebview) {
    // ViewDataBinding receives the component, the root view and the local field count before any
    // view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomPanel = bottomPanel;
    this.favoritesLabel = favoritesLabel;
    this.hpAllSectionsLayout = hpAllSectionsLayout;
    this.hpFavoritesActionButtons = hpFavoritesActionButtons;
    this.hpFavoritesHeaderLayout = hpFavoritesHeaderLayout;
    this.hpFavoritesHeaderTv = hpFavoritesHeaderTv;
    this.hpFavoritesList = hpFavoritesList;
    this.hpFavoritesListLayout = hpFavoritesListLayout;
    this.hpFavoritesNoResults = hpFavoritesNoResults;
    this.hpFavoritesNoResultsLayout = hpFavoritesNoResultsLayout;
    this.hpFavoritesSectionLayout = hpFavoritesSectionLayout;
    this.hpFavoritesSectionMainLayout = hpFavoritesSectionMainLayout;
    this.hpFavoritesSectionProgress = hpFavoritesSectionProgress;
    this.hpFavoritesSectionProgressLayout = hpFavoritesSectionProgressLayout;
    this.hpFavoritesSortButton = hpFavoritesSortButton;
    this.hpMainScrollView = hpMainScrollView;
    this.hpReadackActionButtons = hpReadackActionButtons;
    this.hpReadackHeaderLayout = hpReadackHeaderLayout;
    this.hpReadackHeaderTv = hpReadackHeaderTv;
    this.hpReadackList = hpReadackList;
    this.hpReadackListLayout = hpReadackListLayout;
    this.hpReadackNoResults = hpReadackNoResults;
    this.hpReadackNoResultsLayout = hpReadackNoResultsLayout;
    this.hpReadackSectionLayout = hpReadackSectionLayout;
    this.hpReadackSectionMainLayout = hpReadackSectionMainLayout;
    this.hpReadackSectionProgress = hpReadackSectionProgress;
    this.hpReadackSectionProgressLayout = hpReadackSectionProgressLayout;
    this.hpReadackSortButton = hpReadackSortButton;
    this.hpRecentActionButtons = hpRecentActionButtons;
    this.hpRecentHeaderLayout = hpRecentHeaderLayout;
    this.hpRecentHeaderTv = hpRecentHeaderTv;
    this.hpRecentList = hpRecentList;
    this.hpRecentListLayout = hpRecentListLayout;
    this.hpRecentNoResults = hpRecentNoResults;
    this.hpRecentNoResultsLayout = hpRecentNoResultsLayout;
    this.hpRecentSectionLayout = hpRecentSectionLayout;
    this.hpRecentSectionMainLayout = hpRecentSectionMainLayout;
    this.hpRecentSectionProgress = hpRecentSectionProgress;
    this.hpRecentSectionProgressLayout = hpRecentSectionProgressLayout;
    this.hpRecentSortButton = hpRecentSortButton;
    this.hpSharedWithMeActionButtons = hpSharedWithMeActionButtons;
    this.hpSharedWithMeHeaderLayout = hpSharedWithMeHeaderLayout;
    this.hpSharedWithMeHeaderTv = hpSharedWithMeHeaderTv;
    this.hpSharedWithMeList = hpSharedWithMeList;
    this.hpSharedWithMeListLayout = hpSharedWithMeListLayout;
    this.hpSharedWithMeNoResults = hpSharedWithMeNoResults;
    this.hpSharedWithMeNoResultsLayout = hpSharedWithMeNoResultsLayout;
    this.hpSharedWithMeSectionLayout = hpSharedWithMeSectionLayout;
    this.hpSharedWithMeSectionMainLayout = hpSharedWithMeSectionMainLayout;
    this.hpSharedWithMeSectionProgress = hpSharedWithMeSectionProgress;
    this.hpSharedWithMeSectionProgressLayout = hpSharedWithMeSectionProgressLayout;
    this.hpSharedWithMeSortButton = hpSharedWithMeSortButton;
    this.included = included;
    this.mainList = mainList;
    this.pendingReadLabel = pendingReadLabel;
    this.recentFilesLabel = recentFilesLabel;
    this.reconnectBottomBarLayout = reconnectBottomBarLayout;
    this.reconnectBottomBarNotify = reconnectBottomBarNotify;
    this.sharedWithMeLabel = sharedWithMeLabel;
    this.swipeContainer = swipeContainer;
    this.whatsNewWebview = whatsNewWebview;
  }

  /**
   * This overload uses the default binding component from DataBindingUtil. When attachToRoot is
   * true the inflated view is added to root; when it is false, root only supplies layout
   * parameters, as with LayoutInflater.
   */
  @NonNull
  public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This deprecated overload takes the component explicitly. The non-deprecated forms call it with
   * DataBindingUtil.getDefaultComponent(), so passing that value gives the same result.
   */
  @Deprecated
  @NonNull
  public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here or in the two-argument form below. Both pass the fixed layout
    // id, so this binding can only wrap home_page_activity.
    return ViewDataBinding.<HomePageActivityBinding>inflateInternal(inflater, R.layout.home_page_activity, root, attachToRoot, component);
  }

  @NonNull
  public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the overload below inflates with a null root and attachToRoot false.
    // The root view's layout_ attributes are then not resolved against any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomePageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomePageActivityBinding>inflateInternal(inflater, R.layout.home_page_activity, null, false, component);
  }

  @NonNull
  public static HomePageActivityBinding bind(@NonNull View view) {
    // Binds a view that was already inflated, for example by setContentView, instead of inflating
    // a new one. It delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomePageActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind result is cast to this type, so the view passed in must come from
    // home_page_activity for the cast to hold.
    return (HomePageActivityBinding)bind(component, view, R.layout.home_page_activity);
  }
}
