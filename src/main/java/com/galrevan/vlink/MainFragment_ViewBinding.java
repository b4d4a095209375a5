/*
 * Wires seven ImageButtons of a MainFragment's layout to that fragment. The constructor finds each
 * button by id under the given root, stores it in the fragment's matching field and attaches a
 * click listener that forwards to the fragment's single onViewClicked(View). unbind later nulls
 * those fields and detaches the listeners, and it may run only once per binding.
 */
package com.galrevan.vlink;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; it becomes null after unbind, and that null is how a
   * repeated unbind is detected.
   */
  private MainFragment target;
  /**
   * Kept because unbind nulls the fragment's fields first and still needs these views afterwards
   * to remove their listeners.
   */
  private View viewMusicBtn;
  private View viewWeatherBtn;
  private View viewMirrorBtn;
  private View viewNaviBtn;
  private View viewNewsBtn;
  private View viewWechatBtn;
  private View viewRadioBtn;

  /**
   * The source must contain all seven ids; setup stops with an exception at the first missing or
   * wrongly typed view, leaving the buttons before it already wired.
   */
  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, quoting this description in the message;
    // castView then checks that the view really is an ImageButton.
    view = Utils.findRequiredView(source, R.id.musicBtn, "field 'musicBtn' and method 'onViewClicked'");
    target.musicBtn = Utils.castView(view, R.id.musicBtn, "field 'musicBtn'", ImageButton.class);
    viewMusicBtn = view;
    // The debouncing listener filters rapid repeat taps; doClick passes the tapped view on, so
    // onViewClicked has to tell the seven buttons apart itself, for instance by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weatherBtn, "field 'weatherBtn' and method 'onViewClicked'");
    target.weatherBtn = Utils.castView(view, R.id.weatherBtn, "field 'weatherBtn'", ImageButton.class);
    viewWeatherBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mirrorBtn, "field 'mirrorBtn' and method 'onViewClicked'");
    target.mirrorBtn = Utils.castView(view, R.id.mirrorBtn, "field 'mirrorBtn'", ImageButton.class);
    viewMirrorBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.naviBtn, "field 'naviBtn' and method 'onViewClicked'");
    target.naviBtn = Utils.castView(view, R.id.naviBtn, "field 'naviBtn'", ImageButton.class);
    viewNaviBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.newsBtn, "field 'newsBtn' and method 'onViewClicked'");
    target.newsBtn = Utils.castView(view, R.id.newsBtn, "field 'newsBtn'", ImageButton.class);
    viewNewsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechatBtn, "field 'wechatBtn' and method 'onViewClicked'");
    target.wechatBtn = Utils.castView(view, R.id.wechatBtn, "field 'wechatBtn'", ImageButton.class);
    viewWechatBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radioBtn, "field 'radioBtn' and method 'onViewClicked'");
    target.radioBtn = Utils.castView(view, R.id.radioBtn, "field 'radioBtn'", ImageButton.class);
    viewRadioBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // Reading and clearing target first means a second unbind fails here, before it would touch
    // the view references already set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.musicBtn = null;
    target.weatherBtn = null;
    target.mirrorBtn = null;
    target.naviBtn = null;
    target.newsBtn = null;
    target.wechatBtn = null;
    target.radioBtn = null;

    // Dropping each listener breaks the link from the view to the anonymous listener, which holds
    // the fragment through the captured target.
    viewMusicBtn.setOnClickListener(null);
    viewMusicBtn = null;
    viewWeatherBtn.setOnClickListener(null);
    viewWeatherBtn = null;
    viewMirrorBtn.setOnClickListener(null);
    viewMirrorBtn = null;
    viewNaviBtn.setOnClickListener(null);
    viewNaviBtn = null;
    viewNewsBtn.setOnClickListener(null);
    viewNewsBtn = null;
    viewWechatBtn.setOnClickListener(null);
    viewWechatBtn = null;
    viewRadioBtn.setOnClickListener(null);
    viewRadioBtn = null;
  }
}
