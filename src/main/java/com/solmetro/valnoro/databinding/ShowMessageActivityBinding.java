/*
 * Declares the binding type for the show_message_activity layout. It holds seventeen final view
 * references, set once by a subclass constructor, plus static factories that inflate the layout or
 * bind an existing view to it. The overloads without a component pass DataBindingUtil's default
 * component to the deprecated overloads, which inflate or bind through ViewDataBinding with
 * R.layout.show_message_activity.
 */
package com.solmetro.valnoro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solmetro.valnoro.R;

public abstract class ShowMessageActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnGoto;

  @NonNull
  public final LinearLayout iconPh;

  @NonNull
  public final ImageView ivFileIcon;

  @NonNull
  public final RelativeLayout ivFileIconLayout;

  @NonNull
  public final LinearLayout llBottomButtons;

  @NonNull
  public final TextView messageLabel;

  @NonNull
  public final RelativeLayout rlFileNameIcon;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final RelativeLayout rlSenderLblContainer;

  @NonNull
  public final RelativeLayout rlSubjectContainer;

  @NonNull
  public final RelativeLayout rlSubjectLblContainer;

  @NonNull
  public final TextView subjectLabel;

  @NonNull
  public final ScrollView svContent;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvSubject;

  /**
   * Parameter order is the contract with subclasses, since each argument lands in the field of the
   * same name. Passing views in a different order would silently swap two fields of the same type,
   * such as the two Buttons or any of the five RelativeLayouts.
   */
  protected ShowMessageActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel, Button btnGoto, LinearLayout iconPh, ImageView ivFileIcon,
      RelativeLayout ivFileIconLayout, LinearLayout llBottomButtons, TextView messageLabel,
      RelativeLayout rlFileNameIcon, RelativeLayout rlHeader, RelativeLayout rlSenderLblContainer,
      RelativeLayout rlSubjectContainer, RelativeLayout rlSubjectLblContainer, TextView subjectLabel,
      ScrollView svContent, TextView tvBody, TextView tvFileName, TextView tvSubject) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnGoto = btnGoto;
    this.iconPh = iconPh;
    this.ivFileIcon = ivFileIcon;
    this.ivFileIconLayout = ivFileIconLayout;
    this.llBottomButtons = llBottomButtons;
    this.messageLabel = messageLabel;
    this.rlFileNameIcon = rlFileNameIcon;
    this.rlHeader = rlHeader;
    this.rlSenderLblContainer = rlSenderLblContainer;
    this.rlSubjectContainer = rlSubjectContainer;
    this.rlSubjectLblContainer = rlSubjectLblContainer;
    this.subjectLabel = subjectLabel;
    this.svContent = svContent;
    this.tvBody = tvBody;
    this.tvFileName = tvFileName;
    this.tvSubject = tvSubject;
  }

  /**
   * If attachToRoot is true the inflated tree is added to root; if false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ShowMessageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShowMessageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.show_message_activity and returns its binding. The component may be null,
    // as annotated.
    return ViewDataBinding.<ShowMessageActivityBinding>inflateInternal(inflater, R.layout.show_message_activity, root, attachToRoot, component);
  }

  @NonNull
  public static ShowMessageActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShowMessageActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the binding's root
    // view to a hierarchy itself.
    return ViewDataBinding.<ShowMessageActivityBinding>inflateInternal(inflater, R.layout.show_message_activity, null, false, component);
  }

  /**
   * Builds the binding for a view already inflated from this layout, without inflating again. The
   * lookup uses the layout id, and the result is cast to this type.
   */
  public static ShowMessageActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShowMessageActivityBinding bind(@NonNull View view, @Nullable Object component) {
    return (ShowMessageActivityBinding)bind(component, view, R.layout.show_message_activity);
  }
}
