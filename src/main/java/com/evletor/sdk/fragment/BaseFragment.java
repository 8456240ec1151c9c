package com.evletor.sdk.fragment;

/**
 * 基础Fragment of the photo SDK: inflates getLayoutId(), then initView.
 */
public abstract class BaseFragment extends com.dalrivio.publik.base.BaseFragment {
}
