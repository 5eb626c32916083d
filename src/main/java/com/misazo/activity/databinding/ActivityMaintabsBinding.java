/*
 * Binds the three child views of activity_maintabs to final fields in one pass, in a fixed order.
 * Callers either use inflate, which inflates the layout and hands its root to bind, or call bind
 * on a view they already hold. bind is the only path to the private constructor, so an instance
 * exists only when every view was found. At the first absent id it throws a NullPointerException
 * naming that id.
 */
package com.misazo.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.misazo.activity.R;
import com.misazo.activity.tv.sidemenu.TVLeftMenuView;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds typed references to the views of activity_maintabs, the TV main tabs: the content frame,
 * the shade shown while the left menu is open, and the left menu.
 */
public final class ActivityMaintabsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BrowseFrameLayout browseFrameLayout;

  @NonNull
  public final View transView;

  @NonNull
  public final TVLeftMenuView rlLeftMenu;

  /**
   * Private so every instance comes from bind, which has already checked each argument for null.
   */
  private ActivityMaintabsBinding(@NonNull FrameLayout rootView,
      @NonNull BrowseFrameLayout browseFrameLayout, @NonNull View transView,
      @NonNull TVLeftMenuView rlLeftMenu) {
    this.rootView = rootView;
    this.browseFrameLayout = browseFrameLayout;
    this.transView = transView;
    this.rlLeftMenu = rlLeftMenu;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMaintabsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the view is inflated detached, and the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMaintabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the layout's parameters resolve against it. Attaching is done
    // by hand below so the returned root is the layout's root, not the parent. With attachToParent
    // true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.activity_maintabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMaintabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.browseFrameLayout;
      BrowseFrameLayout browseFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (browseFrameLayout == null) {
        break missingId;
      }

      id = R.id.transView;
      View transView = ViewBindings.findChildViewById(rootView, id);
      if (transView == null) {
        break missingId;
      }

      id = R.id.rlLeftMenu;
      TVLeftMenuView rlLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (rlLeftMenu == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout, even when all three
      // children exist.
      return new ActivityMaintabsBinding((FrameLayout) rootView, browseFrameLayout, transView,
          rlLeftMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
