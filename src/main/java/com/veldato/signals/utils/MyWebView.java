package com.veldato.signals.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.Serializable;

/**
 * WebView that can be put into a Bundle with putSerializable. It only works while the Bundle stays
 * in memory: WebView itself is not serializable, so a parcelled and restored Bundle cannot rebuild
 * it.
 */
public class MyWebView extends WebView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the layout-inflation constructor exists, so this view can be built from XML but not
	 * from a Context alone.
	 */
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
