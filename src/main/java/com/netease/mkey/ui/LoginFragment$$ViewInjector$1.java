/*
 * Click listener that forwards each click to its fragment's onRecoverEkeyClick;
 * LoginFragment$$ViewInjector attaches it to the recover button.
 */
package com.netease.mkey.ui;

final class LoginFragment$$ViewInjector$1 implements android.view.View.OnClickListener {
  final LoginFragment fragment;
  LoginFragment$$ViewInjector$1(LoginFragment fragment) { this.fragment = fragment; }

  @Override
  public void onClick(android.view.View view) {
    fragment.onRecoverEkeyClick();
  }
}
