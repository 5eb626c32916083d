/*
 * Binds the eleven views of activity_mb_private_setting (four text views and seven buttons) to
 * public final fields, so the screen can use them without repeated id lookups. inflate builds the
 * layout and passes its root to bind. bind looks up each id in the order the fields are declared,
 * and only then calls the private constructor. The first id not found ends the lookup and becomes
 * a NullPointerException naming that id, so a partly filled binding never exists. The root must be
 * a LinearLayout, because bind casts it to one.
 */
package com.misazo.activity.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.misazo.activity.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds typed references to the views of activity_mb_private_setting, the hidden diagnostics screen.
 */
public final class ActivityMbPrivateSettingBinding implements ViewBinding {
  /**
   * Kept only so getRoot can return it; every other field is a child found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * This and the fields below are set once in the constructor and are never null, because bind
   * rejects any missing view before building the object.
   */
  @NonNull
  public final TextView mbPrivateSettingVersionTextview;

  @NonNull
  public final TextView mbPrivateSettingAuthTextview;

  @NonNull
  public final Button mbPrivateSettingSubscribePushTest;

  @NonNull
  public final Button mbPrivateSettingStreamDiagnosticButton;

  @NonNull
  public final TextView mbPrivateFastTrackBoolTextView;

  @NonNull
  public final Button mbPrivateEnableFastTrackTestButton;

  @NonNull
  public final Button mbPrivateDisableFastTrackTestButton;

  @NonNull
  public final TextView mbPrivateFastTrackForceFailCountTextView;

  @NonNull
  public final Button mbPrivateFastTrackForceFail0Button;

  @NonNull
  public final Button mbPrivateFastTrackForceFail3Button;

  @NonNull
  public final Button mbPrivateFastTrackTestDecryptButton;

  /**
   * Private so the only way in is bind, after every argument has been found.
   */
  private ActivityMbPrivateSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mbPrivateSettingVersionTextview,
      @NonNull TextView mbPrivateSettingAuthTextview,
      @NonNull Button mbPrivateSettingSubscribePushTest,
      @NonNull Button mbPrivateSettingStreamDiagnosticButton,
      @NonNull TextView mbPrivateFastTrackBoolTextView,
      @NonNull Button mbPrivateEnableFastTrackTestButton,
      @NonNull Button mbPrivateDisableFastTrackTestButton,
      @NonNull TextView mbPrivateFastTrackForceFailCountTextView,
      @NonNull Button mbPrivateFastTrackForceFail0Button,
      @NonNull Button mbPrivateFastTrackForceFail3Button,
      @NonNull Button mbPrivateFastTrackTestDecryptButton) {
    this.rootView = rootView;
    this.mbPrivateSettingVersionTextview = mbPrivateSettingVersionTextview;
    this.mbPrivateSettingAuthTextview = mbPrivateSettingAuthTextview;
    this.mbPrivateSettingSubscribePushTest = mbPrivateSettingSubscribePushTest;
    this.mbPrivateSettingStreamDiagnosticButton = mbPrivateSettingStreamDiagnosticButton;
    this.mbPrivateFastTrackBoolTextView = mbPrivateFastTrackBoolTextView;
    this.mbPrivateEnableFastTrackTestButton = mbPrivateEnableFastTrackTestButton;
    this.mbPrivateDisableFastTrackTestButton = mbPrivateDisableFastTrackTestButton;
    this.mbPrivateFastTrackForceFailCountTextView = mbPrivateFastTrackForceFailCountTextView;
    this.mbPrivateFastTrackForceFail0Button = mbPrivateFastTrackForceFail0Button;
    this.mbPrivateFastTrackForceFail3Button = mbPrivateFastTrackForceFail3Button;
    this.mbPrivateFastTrackTestDecryptButton = mbPrivateFastTrackTestDecryptButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMbPrivateSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must place getRoot() in a
    // window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMbPrivateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done separately so that bind
    // receives the layout's own root. With attachToParent true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.activity_mb_private_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMbPrivateSettingBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it is exactly the id that was
    // missing. For example, if the first two lookups succeed and
    // mb_private_setting_subscribe_push_test is absent, id still holds that id when control leaves
    // the block.
    int id;
    // Any break skips the return at the end of the block and lands on the throw below; the throw
    // is reached only through a break.
    missingId: {
      id = R.id.mb_private_setting_version_textview;
      TextView mbPrivateSettingVersionTextview = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateSettingVersionTextview == null) {
        break missingId;
      }

      id = R.id.mb_private_setting_auth_textview;
      TextView mbPrivateSettingAuthTextview = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateSettingAuthTextview == null) {
        break missingId;
      }

      id = R.id.mb_private_setting_subscribe_push_test;
      Button mbPrivateSettingSubscribePushTest = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateSettingSubscribePushTest == null) {
        break missingId;
      }

      id = R.id.mb_private_setting_stream_diagnostic_button;
      Button mbPrivateSettingStreamDiagnosticButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateSettingStreamDiagnosticButton == null) {
        break missingId;
      }

      id = R.id.mb_private_fast_track_bool_text_view;
      TextView mbPrivateFastTrackBoolTextView = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateFastTrackBoolTextView == null) {
        break missingId;
      }

      id = R.id.mb_private_enable_fast_track_test_button;
      Button mbPrivateEnableFastTrackTestButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateEnableFastTrackTestButton == null) {
        break missingId;
      }

      id = R.id.mb_private_disable_fast_track_test_button;
      Button mbPrivateDisableFastTrackTestButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateDisableFastTrackTestButton == null) {
        break missingId;
      }

      id = R.id.mb_private_fast_track_force_fail_count_text_view;
      TextView mbPrivateFastTrackForceFailCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateFastTrackForceFailCountTextView == null) {
        break missingId;
      }

      id = R.id.mb_private_fast_track_force_fail0_button;
      Button mbPrivateFastTrackForceFail0Button = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateFastTrackForceFail0Button == null) {
        break missingId;
      }

      id = R.id.mb_private_fast_track_force_fail3_button;
      Button mbPrivateFastTrackForceFail3Button = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateFastTrackForceFail3Button == null) {
        break missingId;
      }

      // Looked up last, so its absence is reported only when all ten earlier views were found.
      id = R.id.mb_private_fast_track_test_decrypt_button;
      Button mbPrivateFastTrackTestDecryptButton = ViewBindings.findChildViewById(rootView, id);
      if (mbPrivateFastTrackTestDecryptButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout, even when all eleven
      // children are present.
      return new ActivityMbPrivateSettingBinding((LinearLayout) rootView, mbPrivateSettingVersionTextview, mbPrivateSettingAuthTextview, mbPrivateSettingSubscribePushTest, mbPrivateSettingStreamDiagnosticButton, mbPrivateFastTrackBoolTextView, mbPrivateEnableFastTrackTestButton, mbPrivateDisableFastTrackTestButton, mbPrivateFastTrackForceFailCountTextView, mbPrivateFastTrackForceFail0Button, mbPrivateFastTrackForceFail3Button, mbPrivateFastTrackTestDecryptButton);
    }
    // getResourceName returns the full package:type/entry form of the id, ending in id/ plus the
    // view's name, so the message names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
