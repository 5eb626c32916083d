/*
 * Binds the views of the activity_mb_consent_accept layout to typed fields. inflate builds the
 * view tree from that layout and hands its root to bind. bind looks up four child views by id and
 * passes them, with the root, to the private constructor. The lookups run in a fixed order, and
 * the first one that finds nothing stops the search and raises an error naming that id. So a
 * binding only exists with every field set, and each call makes a new binding over the views it is
 * given.
 */
package com.misazo.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.misazo.activity.R;

public final class ActivityMbConsentAcceptBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given view to RelativeLayout,
   * so any other root type fails there with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton mbConsentAcceptAcceptButton;

  @NonNull
  public final AppCompatButton mbConsentAcceptDeclineButton;

  @NonNull
  public final AppCompatTextView mbConsentAcceptNewerRedButton;

  @NonNull
  public final AppCompatTextView mbConsentAcceptTermTextView;

  private ActivityMbConsentAcceptBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton mbConsentAcceptAcceptButton,
      @NonNull AppCompatButton mbConsentAcceptDeclineButton,
      @NonNull AppCompatTextView mbConsentAcceptNewerRedButton,
      @NonNull AppCompatTextView mbConsentAcceptTermTextView) {
    this.rootView = rootView;
    this.mbConsentAcceptAcceptButton = mbConsentAcceptAcceptButton;
    this.mbConsentAcceptDeclineButton = mbConsentAcceptDeclineButton;
    this.mbConsentAcceptNewerRedButton = mbConsentAcceptNewerRedButton;
    this.mbConsentAcceptTermTextView = mbConsentAcceptTermTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMbConsentAcceptBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is neither attached nor given layout parameters from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMbConsentAcceptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so this method controls attachment itself; a non-null
    // parent still supplies the root's layout parameters. When attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_mb_consent_accept, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMbConsentAcceptBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // The id is set before each lookup, so after a break it holds the id that was missing. For
      // example, if only the decline button is absent, the accept lookup succeeds and the break
      // leaves id as the decline button's id.
      id = R.id.mb_consent_accept_accept_button;
      AppCompatButton mbConsentAcceptAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (mbConsentAcceptAcceptButton == null) {
        break missingId;
      }

      id = R.id.mb_consent_accept_decline_button;
      AppCompatButton mbConsentAcceptDeclineButton = ViewBindings.findChildViewById(rootView, id);
      if (mbConsentAcceptDeclineButton == null) {
        break missingId;
      }

      id = R.id.mb_consent_accept_newer_red_button;
      AppCompatTextView mbConsentAcceptNewerRedButton = ViewBindings.findChildViewById(rootView, id);
      if (mbConsentAcceptNewerRedButton == null) {
        break missingId;
      }

      id = R.id.mb_consent_accept_term_text_view;
      AppCompatTextView mbConsentAcceptTermTextView = ViewBindings.findChildViewById(rootView, id);
      if (mbConsentAcceptTermTextView == null) {
        break missingId;
      }

      return new ActivityMbConsentAcceptBinding((RelativeLayout) rootView,
          mbConsentAcceptAcceptButton, mbConsentAcceptDeclineButton,
          mbConsentAcceptNewerRedButton, mbConsentAcceptTermTextView);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the absent
    // view instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
