/*
 * Holds typed references to the views of the menu_layout resource: for each of thirteen menu
 * entries an ImageView, a LinearLayout panel and an AppCompatTextView, plus one extra notification
 * text view, forty child views in all. inflate adds the layout's views directly into a
 * caller-supplied parent and then hands that parent to bind, so the binding's root is the parent
 * itself. bind looks up every child by resource id in a fixed order and stops at the first one it
 * cannot find, throwing with that id's resource name. Only when all forty are found does it call
 * the private constructor. Every field is final, so a binding never changes after bind returns.
 */
package com.misazo.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misazo.activity.R;

/**
 * Each public field is non-null once an instance exists, because bind refuses to construct one
 * while any lookup has failed. Callers can use the fields without null checks.
 */
public final class MenuLayoutBinding implements ViewBinding {
  /**
   * The view passed to bind, which getRoot returns; after inflate this is the caller's parent
   * ViewGroup rather than a view created from the layout.
   */
  @NonNull
  private final View rootView;

  /**
   * The fields come in threes per menu entry (image view, panel, text view), listed in
   * alphabetical order of entry name. The constructor parameters and the argument list in bind
   * follow the same order.
   */
  @NonNull
  public final ImageView menuBuypackageImageView;

  /**
   * Declared as LinearLayout, so the view carrying this id in the layout must be a LinearLayout or
   * a subclass; any other type fails at the assignment in bind with a ClassCastException.
   */
  @NonNull
  public final LinearLayout menuBuypackagePanel;

  @NonNull
  public final AppCompatTextView menuBuypackageTextView;

  @NonNull
  public final ImageView menuFavoriteImageView;

  @NonNull
  public final LinearLayout menuFavoritePanel;

  @NonNull
  public final AppCompatTextView menuFavoriteTextView;

  @NonNull
  public final ImageView menuHomeImageView;

  @NonNull
  public final LinearLayout menuHomePanel;

  @NonNull
  public final AppCompatTextView menuHomeTextView;

  @NonNull
  public final ImageView menuMoviesImageView;

  @NonNull
  public final LinearLayout menuMoviesPanel;

  @NonNull
  public final AppCompatTextView menuMoviesTextView;

  @NonNull
  public final ImageView menuNotificationImageView;

  @NonNull
  public final LinearLayout menuNotificationPanel;

  @NonNull
  public final AppCompatTextView menuNotificationTextView;

  /**
   * This is the only entry with a fourth view. It is as required as the others: a layout without
   * menu_notification_unread_text_view makes bind throw instead of leaving this field null.
   */
  @NonNull
  public final AppCompatTextView menuNotificationUnreadTextView;

  @NonNull
  public final ImageView menuProfileImageView;

  @NonNull
  public final LinearLayout menuProfilePanel;

  @NonNull
  public final AppCompatTextView menuProfileTextView;

  @NonNull
  public final ImageView menuSearchImageView;

  @NonNull
  public final LinearLayout menuSearchPanel;

  @NonNull
  public final AppCompatTextView menuSearchTextView;

  @NonNull
  public final ImageView menuSeriesImageView;

  @NonNull
  public final LinearLayout menuSeriesPanel;

  @NonNull
  public final AppCompatTextView menuSeriesTextView;

  @NonNull
  public final ImageView menuSettingImageView;

  @NonNull
  public final LinearLayout menuSettingPanel;

  /**
   * The text view fields are typed AppCompatTextView, not TextView, so the layout must provide
   * that class or a subclass for each *_text_view id.
   */
  @NonNull
  public final AppCompatTextView menuSettingTextView;

  @NonNull
  public final ImageView menuSportsImageView;

  @NonNull
  public final LinearLayout menuSportsPanel;

  @NonNull
  public final AppCompatTextView menuSportsTextView;

  @NonNull
  public final ImageView menuTvImageView;

  @NonNull
  public final LinearLayout menuTvPanel;

  @NonNull
  public final AppCompatTextView menuTvTextView;

  @NonNull
  public final ImageView menuUpcomingImageView;

  @NonNull
  public final LinearLayout menuUpcomingPanel;

  @NonNull
  public final AppCompatTextView menuUpcomingTextView;

  @NonNull
  public final ImageView menuUpgradePackageImageView;

  @NonNull
  public final LinearLayout menuUpgradePackagePanel;

  @NonNull
  public final AppCompatTextView menuUpgradePackageTextView;

  /**
   * Private so that instances come only from bind, which guarantees every argument was found. Many
   * parameters share a type, so swapping two of them would still compile and silently bind the
   * wrong view.
   */
  private MenuLayoutBinding(@NonNull View rootView, @NonNull ImageView menuBuypackageImageView,
      @NonNull LinearLayout menuBuypackagePanel,
      @NonNull AppCompatTextView menuBuypackageTextView,
      @NonNull ImageView menuFavoriteImageView, @NonNull LinearLayout menuFavoritePanel,
      @NonNull AppCompatTextView menuFavoriteTextView, @NonNull ImageView menuHomeImageView,
      @NonNull LinearLayout menuHomePanel, @NonNull AppCompatTextView menuHomeTextView,
      @NonNull ImageView menuMoviesImageView, @NonNull LinearLayout menuMoviesPanel,
      @NonNull AppCompatTextView menuMoviesTextView,
      @NonNull ImageView menuNotificationImageView,
      @NonNull LinearLayout menuNotificationPanel,
      @NonNull AppCompatTextView menuNotificationTextView,
      @NonNull AppCompatTextView menuNotificationUnreadTextView,
      @NonNull ImageView menuProfileImageView, @NonNull LinearLayout menuProfilePanel,
      @NonNull AppCompatTextView menuProfileTextView, @NonNull ImageView menuSearchImageView,
      @NonNull LinearLayout menuSearchPanel, @NonNull AppCompatTextView menuSearchTextView,
      @NonNull ImageView menuSeriesImageView, @NonNull LinearLayout menuSeriesPanel,
      @NonNull AppCompatTextView menuSeriesTextView, @NonNull ImageView menuSettingImageView,
      @NonNull LinearLayout menuSettingPanel, @NonNull AppCompatTextView menuSettingTextView,
      @NonNull ImageView menuSportsImageView, @NonNull LinearLayout menuSportsPanel,
      @NonNull AppCompatTextView menuSportsTextView, @NonNull ImageView menuTvImageView,
      @NonNull LinearLayout menuTvPanel, @NonNull AppCompatTextView menuTvTextView,
      @NonNull ImageView menuUpcomingImageView, @NonNull LinearLayout menuUpcomingPanel,
      @NonNull AppCompatTextView menuUpcomingTextView,
      @NonNull ImageView menuUpgradePackageImageView,
      @NonNull LinearLayout menuUpgradePackagePanel,
      @NonNull AppCompatTextView menuUpgradePackageTextView) {
    // Assignments only; no lookups or checks happen here, so any validation belongs in bind.
    this.rootView = rootView;
    this.menuBuypackageImageView = menuBuypackageImageView;
    this.menuBuypackagePanel = menuBuypackagePanel;
    this.menuBuypackageTextView = menuBuypackageTextView;
    this.menuFavoriteImageView = menuFavoriteImageView;
    this.menuFavoritePanel = menuFavoritePanel;
    this.menuFavoriteTextView = menuFavoriteTextView;
    this.menuHomeImageView = menuHomeImageView;
    this.menuHomePanel = menuHomePanel;
    this.menuHomeTextView = menuHomeTextView;
    this.menuMoviesImageView = menuMoviesImageView;
    this.menuMoviesPanel = menuMoviesPanel;
    this.menuMoviesTextView = menuMoviesTextView;
    this.menuNotificationImageView = menuNotificationImageView;
    this.menuNotificationPanel = menuNotificationPanel;
    this.menuNotificationTextView = menuNotificationTextView;
    this.menuNotificationUnreadTextView = menuNotificationUnreadTextView;
    this.menuProfileImageView = menuProfileImageView;
    this.menuProfilePanel = menuProfilePanel;
    this.menuProfileTextView = menuProfileTextView;
    this.menuSearchImageView = menuSearchImageView;
    this.menuSearchPanel = menuSearchPanel;
    this.menuSearchTextView = menuSearchTextView;
    this.menuSeriesImageView = menuSeriesImageView;
    this.menuSeriesPanel = menuSeriesPanel;
    this.menuSeriesTextView = menuSeriesTextView;
    this.menuSettingImageView = menuSettingImageView;
    this.menuSettingPanel = menuSettingPanel;
    this.menuSettingTextView = menuSettingTextView;
    this.menuSportsImageView = menuSportsImageView;
    this.menuSportsPanel = menuSportsPanel;
    this.menuSportsTextView = menuSportsTextView;
    this.menuTvImageView = menuTvImageView;
    this.menuTvPanel = menuTvPanel;
    this.menuTvTextView = menuTvTextView;
    this.menuUpcomingImageView = menuUpcomingImageView;
    this.menuUpcomingPanel = menuUpcomingPanel;
    this.menuUpcomingTextView = menuUpcomingTextView;
    // The last three assignments cover the upgrade-package entry, which sorts after upcoming and
    // closes the ordered list of fields.
    this.menuUpgradePackageImageView = menuUpgradePackageImageView;
    this.menuUpgradePackagePanel = menuUpgradePackagePanel;
    this.menuUpgradePackageTextView = menuUpgradePackageTextView;
  }

  /**
   * Returns the view given to bind; for a binding from inflate this is the parent container, which
   * also holds any views it had before inflation.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The parent is mandatory because the layout is inflated straight into it. There is no overload
   * that returns a detached view and no attachToParent flag.
   */
  @NonNull
  public static MenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit runtime check, because @NonNull is only an annotation and would not stop a null
    // parent from reaching inflate.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the inflated views to parent whenever
    // parent is non-null. The returned view is ignored because lookups are done from parent
    // anyway.
    inflater.inflate(R.layout.menu_layout, parent);
    // Binds against parent rather than a new root view, so lookups search everything under parent.
    // If parent already contained views with the same ids, those may be found instead of the newly
    // inflated ones.
    return bind(parent);
  }

  /**
   * Works on any view whose descendants carry all forty ids; it does not need to come from
   * inflate. The first missing id ends the search, so only one missing view is reported even when
   * several are absent.
   */
  @NonNull
  public static MenuLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. Each id is stored before its lookup, so when a break
    // happens the error path still knows which id failed.
    int id;
    // Labeled block used as a forward goto: each break skips the return at the end of the block
    // and falls through to the throw below it. Reaching the end of the block normally is
    // impossible because it ends in a return.
    missingId: {
      // Every step follows the same pattern: store the id, look it up, break on null.
      id = R.id.menu_buypackage_image_view;
      // findChildViewById is generic in its return type, so the assignment casts the found view to
      // ImageView. A view of a different class with this id throws ClassCastException rather than
      // returning null.
      ImageView menuBuypackageImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuBuypackageImageView == null) {
        break missingId;
      }

      id = R.id.menu_buypackage_panel;
      LinearLayout menuBuypackagePanel = ViewBindings.findChildViewById(rootView, id);
      if (menuBuypackagePanel == null) {
        break missingId;
      }

      id = R.id.menu_buypackage_text_view;
      AppCompatTextView menuBuypackageTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuBuypackageTextView == null) {
        break missingId;
      }

      id = R.id.menu_favorite_image_view;
      ImageView menuFavoriteImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuFavoriteImageView == null) {
        break missingId;
      }

      id = R.id.menu_favorite_panel;
      LinearLayout menuFavoritePanel = ViewBindings.findChildViewById(rootView, id);
      if (menuFavoritePanel == null) {
        break missingId;
      }

      id = R.id.menu_favorite_text_view;
      AppCompatTextView menuFavoriteTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuFavoriteTextView == null) {
        break missingId;
      }

      id = R.id.menu_home_image_view;
      ImageView menuHomeImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuHomeImageView == null) {
        break missingId;
      }

      id = R.id.menu_home_panel;
      LinearLayout menuHomePanel = ViewBindings.findChildViewById(rootView, id);
      if (menuHomePanel == null) {
        break missingId;
      }

      id = R.id.menu_home_text_view;
      AppCompatTextView menuHomeTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuHomeTextView == null) {
        break missingId;
      }

      id = R.id.menu_movies_image_view;
      ImageView menuMoviesImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuMoviesImageView == null) {
        break missingId;
      }

      id = R.id.menu_movies_panel;
      LinearLayout menuMoviesPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuMoviesPanel == null) {
        break missingId;
      }

      id = R.id.menu_movies_text_view;
      AppCompatTextView menuMoviesTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuMoviesTextView == null) {
        break missingId;
      }

      id = R.id.menu_notification_image_view;
      ImageView menuNotificationImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationImageView == null) {
        break missingId;
      }

      id = R.id.menu_notification_panel;
      LinearLayout menuNotificationPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationPanel == null) {
        break missingId;
      }

      id = R.id.menu_notification_text_view;
      AppCompatTextView menuNotificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationTextView == null) {
        break missingId;
      }

      // Checked between the notification text view and the profile entry, matching the field
      // order; it fails the bind like any other missing view.
      id = R.id.menu_notification_unread_text_view;
      AppCompatTextView menuNotificationUnreadTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationUnreadTextView == null) {
        break missingId;
      }

      id = R.id.menu_profile_image_view;
      ImageView menuProfileImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuProfileImageView == null) {
        break missingId;
      }

      id = R.id.menu_profile_panel;
      LinearLayout menuProfilePanel = ViewBindings.findChildViewById(rootView, id);
      if (menuProfilePanel == null) {
        break missingId;
      }

      id = R.id.menu_profile_text_view;
      AppCompatTextView menuProfileTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuProfileTextView == null) {
        break missingId;
      }

      id = R.id.menu_search_image_view;
      ImageView menuSearchImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuSearchImageView == null) {
        break missingId;
      }

      id = R.id.menu_search_panel;
      LinearLayout menuSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuSearchPanel == null) {
        break missingId;
      }

      id = R.id.menu_search_text_view;
      AppCompatTextView menuSearchTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuSearchTextView == null) {
        break missingId;
      }

      id = R.id.menu_series_image_view;
      ImageView menuSeriesImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuSeriesImageView == null) {
        break missingId;
      }

      id = R.id.menu_series_panel;
      LinearLayout menuSeriesPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuSeriesPanel == null) {
        break missingId;
      }

      id = R.id.menu_series_text_view;
      AppCompatTextView menuSeriesTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuSeriesTextView == null) {
        break missingId;
      }

      id = R.id.menu_setting_image_view;
      ImageView menuSettingImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuSettingImageView == null) {
        break missingId;
      }

      id = R.id.menu_setting_panel;
      LinearLayout menuSettingPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuSettingPanel == null) {
        break missingId;
      }

      id = R.id.menu_setting_text_view;
      AppCompatTextView menuSettingTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuSettingTextView == null) {
        break missingId;
      }

      id = R.id.menu_sports_image_view;
      ImageView menuSportsImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuSportsImageView == null) {
        break missingId;
      }

      id = R.id.menu_sports_panel;
      LinearLayout menuSportsPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuSportsPanel == null) {
        break missingId;
      }

      id = R.id.menu_sports_text_view;
      AppCompatTextView menuSportsTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuSportsTextView == null) {
        break missingId;
      }

      id = R.id.menu_tv_image_view;
      ImageView menuTvImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuTvImageView == null) {
        break missingId;
      }

      id = R.id.menu_tv_panel;
      LinearLayout menuTvPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuTvPanel == null) {
        break missingId;
      }

      id = R.id.menu_tv_text_view;
      AppCompatTextView menuTvTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuTvTextView == null) {
        break missingId;
      }

      id = R.id.menu_upcoming_image_view;
      ImageView menuUpcomingImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuUpcomingImageView == null) {
        break missingId;
      }

      id = R.id.menu_upcoming_panel;
      LinearLayout menuUpcomingPanel = ViewBindings.findChildViewById(rootView, id);
      if (menuUpcomingPanel == null) {
        break missingId;
      }

      id = R.id.menu_upcoming_text_view;
      AppCompatTextView menuUpcomingTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuUpcomingTextView == null) {
        break missingId;
      }

      // Upgrade-package lookups come last, so a layout missing only these views still runs all
      // thirty-seven earlier lookups before failing.
      id = R.id.menu_upgrade_package_image_view;
      ImageView menuUpgradePackageImageView = ViewBindings.findChildViewById(rootView, id);
      if (menuUpgradePackageImageView == null) {
        break missingId;
      }

      id = R.id.menu_upgrade_package_panel;
      LinearLayout menuUpgradePackagePanel = ViewBindings.findChildViewById(rootView, id);
      if (menuUpgradePackagePanel == null) {
        break missingId;
      }

      // Final lookup; passing this check means all forty views were found.
      id = R.id.menu_upgrade_package_text_view;
      AppCompatTextView menuUpgradePackageTextView = ViewBindings.findChildViewById(rootView, id);
      if (menuUpgradePackageTextView == null) {
        break missingId;
      }

      // Arguments are positional and must stay in the constructor's parameter order. For example,
      // exchanging menuHomePanel and menuMoviesPanel compiles, since both are LinearLayout, but
      // binds each field to the other entry's panel.
      return new MenuLayoutBinding(rootView, menuBuypackageImageView, menuBuypackagePanel,
          menuBuypackageTextView, menuFavoriteImageView, menuFavoritePanel, menuFavoriteTextView,
          menuHomeImageView, menuHomePanel, menuHomeTextView, menuMoviesImageView, menuMoviesPanel,
          menuMoviesTextView, menuNotificationImageView, menuNotificationPanel,
          menuNotificationTextView, menuNotificationUnreadTextView, menuProfileImageView,
          menuProfilePanel, menuProfileTextView, menuSearchImageView, menuSearchPanel,
          menuSearchTextView, menuSeriesImageView, menuSeriesPanel, menuSeriesTextView,
          menuSettingImageView, menuSettingPanel, menuSettingTextView, menuSportsImageView,
          menuSportsPanel, menuSportsTextView, menuTvImageView, menuTvPanel, menuTvTextView,
          menuUpcomingImageView, menuUpcomingPanel, menuUpcomingTextView, menuUpgradePackageImageView,
          menuUpgradePackagePanel, menuUpgradePackageTextView);
    }
    // Reached only through a break, so id is the id that just returned null. getResourceName gives
    // the full package:type/entry name; for example, if menu_home_panel is missing, the message
    // ends with id/menu_home_panel. An id unknown to these Resources would make getResourceName
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, not a checked exception, so callers are not forced to
    // handle it. A layout that lacks a required view fails the first time it is bound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
