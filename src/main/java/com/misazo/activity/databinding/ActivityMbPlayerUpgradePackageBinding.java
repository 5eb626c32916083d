/*
 * Binds the views of the activity_mb_player_upgrade_package layout to typed fields. inflate builds
 * the view tree and passes its root to bind. bind finds four child views by id, in a fixed order,
 * and stops at the first one that is absent with an error naming it. The fifth field,
 * upgradePackageLayout, is not looked up: it is the root view itself, so it is set whenever the
 * lookups succeed and holds the same object as rootView.
 */
package com.misazo.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misazo.activity.R;

public final class ActivityMbPlayerUpgradePackageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView lockImageView;

  @NonNull
  public final AppCompatTextView starterTierTitleTextView;

  @NonNull
  public final AppCompatImageView thumbnailImageView;

  @NonNull
  public final AppCompatButton upgradePackageButton;

  /**
   * Holds the same RelativeLayout as rootView, because bind takes it from the root rather than
   * from a child lookup.
   */
  @NonNull
  public final RelativeLayout upgradePackageLayout;

  private ActivityMbPlayerUpgradePackageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView lockImageView,
      @NonNull AppCompatTextView starterTierTitleTextView,
      @NonNull AppCompatImageView thumbnailImageView,
      @NonNull AppCompatButton upgradePackageButton,
      @NonNull RelativeLayout upgradePackageLayout) {
    this.rootView = rootView;
    this.lockImageView = lockImageView;
    this.starterTierTitleTextView = starterTierTitleTextView;
    this.thumbnailImageView = thumbnailImageView;
    this.upgradePackageButton = upgradePackageButton;
    this.upgradePackageLayout = upgradePackageLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMbPlayerUpgradePackageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is left unattached and takes no layout parameters
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMbPlayerUpgradePackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attachment happens below only when asked for; a
    // non-null parent still supplies layout parameters. If attachToParent is true, parent must be
    // non-null or addView cannot be called.
    View root = inflater.inflate(R.layout.activity_mb_player_upgrade_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMbPlayerUpgradePackageBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // id is assigned before each lookup so that a break leaves it naming the first absent view.
      // For example, if the lock and title views exist but the thumbnail does not, id ends as the
      // thumbnail's id.
      id = R.id.lockImageView;
      AppCompatImageView lockImageView = ViewBindings.findChildViewById(rootView, id);
      if (lockImageView == null) {
        break missingId;
      }

      id = R.id.starterTierTitleTextView;
      AppCompatTextView starterTierTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (starterTierTitleTextView == null) {
        break missingId;
      }

      id = R.id.thumbnailImageView;
      AppCompatImageView thumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImageView == null) {
        break missingId;
      }

      id = R.id.upgradePackageButton;
      AppCompatButton upgradePackageButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradePackageButton == null) {
        break missingId;
      }

      // This needs no null check, since it reuses the root, so a missing upgrade layout can never
      // be reported. A root that is not a RelativeLayout fails here with a ClassCastException.
      RelativeLayout upgradePackageLayout = (RelativeLayout) rootView;

      return new ActivityMbPlayerUpgradePackageBinding((RelativeLayout) rootView, lockImageView,
          starterTierTitleTextView, thumbnailImageView, upgradePackageButton,
          upgradePackageLayout);
    }
    // The numeric id is turned into its resource name, so the error message identifies the absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
