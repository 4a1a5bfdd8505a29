/*
 * Declares the binding type for the progress_view layout. It holds three views as final fields: a
 * ProgressBar, a TextView and the root RelativeLayout. Static factories either inflate the layout
 * or bind an already inflated view, and the overloads without a component pass DataBindingUtil's
 * default component to the deprecated ones that do the work.
 */
package com.solmetro.valnoro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solmetro.valnoro.R;

public abstract class ProgressViewBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar bprProgress;

  @NonNull
  public final TextView loadingLabel;

  /**
   * Root view of progress_view; the Impl subclass fills it from slot 0.
   */
  @NonNull
  public final RelativeLayout loadingProgressView;

  /**
   * Only subclasses create instances. The views arrive already found and cast, so each field is
   * set once here and never reassigned.
   */
  protected ProgressViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar bprProgress, TextView loadingLabel, RelativeLayout loadingProgressView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bprProgress = bprProgress;
    this.loadingLabel = loadingLabel;
    this.loadingProgressView = loadingProgressView;
  }

  /**
   * If attachToRoot is true the inflated tree is added to root; if false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static ProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.progress_view and returns the binding made for it, typed through the
    // explicit type argument.
    return ViewDataBinding.<ProgressViewBinding>inflateInternal(inflater, R.layout.progress_view, root, attachToRoot, component);
  }

  @NonNull
  public static ProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProgressViewBinding>inflateInternal(inflater, R.layout.progress_view, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from progress_view instead of inflating it again.
   */
  public static ProgressViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProgressViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binding lookup which binding to build for the view; the result is
    // then cast to this type.
    return (ProgressViewBinding)bind(component, view, R.layout.progress_view);
  }
}
