/*
 * Shows a support page in a WebView inside a retained fragment. Once the view exists, it reads the
 * URL and two optional colors from its arguments. A text color tints the back and close buttons,
 * and a background color fills the action bar. Back pops the back stack, and close finishes the
 * host activity.
 */
package com.bralevo.installer.app.support;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bralevo.installer.app.R;

public class FragmentSupport extends Fragment {

  @Bind(R.id.wv_support) WebView webView;

  public FragmentSupport() {
    // Because the instance is retained, the fragment survives a configuration change while its
    // view is rebuilt, so onViewCreated runs again and reloads the URL.
    this.setRetainInstance(true);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_support, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    String url = getArguments().getString("defaultSupportURL", "");
    String bgColor = getArguments().getString("BACKGROUND_COLOR", "");
    String textColor = getArguments().getString("TEXT_COLOR", "");
    // Without a WebViewClient, link taps could go to another app instead of loading in this view.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(url);
    if (!TextUtils.isEmpty(textColor)) {
      // Color.parseColor throws IllegalArgumentException on text it cannot read. For example,
      // "#FF0000" tints both button backgrounds red through SRC_ATOP.
      view.findViewById(R.id.btn_back)
          .getBackground()
          .setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_ATOP);
      view.findViewById(R.id.btn_close)
          .getBackground()
          .setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_ATOP);
    }

    if (!TextUtils.isEmpty(bgColor)) {
      view.findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor(bgColor));
    }
  }

  @OnClick(R.id.btn_back) void back() {

    getFragmentManager().popBackStack();
  }

  @OnClick(R.id.btn_close) void close() {
    getActivity().finish();
  }
}
